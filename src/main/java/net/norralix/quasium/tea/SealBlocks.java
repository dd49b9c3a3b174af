/*
 * Registers the sobriety seal's block, block item and block entity through the shared deferred
 * registers, and adds its anvil recipe during common setup. The item and block entity suppliers
 * call SOBRIETY_SEAL.get() only when they themselves run, so they depend on the block having been
 * registered first. Only register(modBus) wires up onCommonSetup; without that call the recipe is
 * never added.
 */
package net.norralix.quasium.tea;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.EcologyRegistry;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.recipe.AnvilRecipes;

/**
 * Registration of the sobriety seal: its block, item, block entity and
 * anvil recipe.
 */
public final class SealBlocks {

    /** Light level the seal emits. */
    public static final int LIGHT = 9;

    /**
     * The light lambda ignores the state, so every seal state gives off LIGHT.
     */
    public static final DeferredBlock<SobrietySealBlock> SOBRIETY_SEAL =
            EcologyRegistry.BLOCKS.registerBlock("sobriety_seal",
                    SobrietySealBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.QUARTZ)
                            .strength(1.5F, 6.0F)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
                            .lightLevel(state -> LIGHT));

    public static final DeferredItem<Item> SOBRIETY_SEAL_ITEM = EcologyRegistry.ITEMS.register(
            "sobriety_seal", () -> new BlockItem(SOBRIETY_SEAL.get(), new Item.Properties()));

    /**
     * The type is valid only on SOBRIETY_SEAL; the null passed to build means no data-fixer type
     * is supplied.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SobrietySealBlockEntity>>
            SOBRIETY_SEAL_BE = EcologyRegistry.BLOCK_ENTITIES.register("sobriety_seal", () ->
            BlockEntityType.Builder.of(SobrietySealBlockEntity::new, SOBRIETY_SEAL.get()).build(null));

    /**
     * Passed as the last argument of the anvil recipe in onCommonSetup.
     */
    public static final ResourceLocation RESEARCH = ResourceLocation.fromNamespaceAndPath(
            "quasium", "research_smog_seal");

    private SealBlocks() {
    }

    /**
     * Must be given the mod event bus, since common setup is fired there.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(SealBlocks::onCommonSetup);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the addition on the main thread after parallel setup. Hit count and
        // kaif limit are handed over as suppliers, so the synced config is read whenever the
        // recipe asks, not fixed once here.
        event.enqueueWork(() -> AnvilRecipes.addSober(
                List.<Supplier<Item>>of(() -> Items.QUARTZ, () -> ModItems.ESSENCE_BOTTLE.get()),
                SOBRIETY_SEAL_ITEM,
                () -> ConfigArgs.synced(EcologyConfig.SEAL_ANVIL_HITS),
                AnvilRecipes.noteBottleIn(NoteType.DEW, 1),
                () -> ConfigArgs.synced(EcologyConfig.SEAL_CRAFT_MAX_KAIF),
                RESEARCH));
    }
}
