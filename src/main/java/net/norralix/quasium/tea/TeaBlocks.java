/*
 * Registers the tea content through the shared deferred registers: a cup-count data component, the
 * vigor effect, the bush and samovar blocks, the tea items, the samovar block entity and its menu.
 * Items, block entity and menu reach their blocks through .get() inside suppliers, which resolves
 * only when those registrations run. register(modBus) hooks common setup, where TEA_LEAF is added
 * as a drying recipe that yields DRIED_TEA. TEA_CUPS is the count that TeapotItem reads and
 * writes.
 */
package net.norralix.quasium.tea;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.EcologyRegistry;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.recipe.DryingRecipes;

/**
 * Tea content: the bush, leaves, cups, teapot, samovar and the vigor
 * effect.
 */
public final class TeaBlocks {

    /** Progression key for the tea drying recipe. */
    private static final ResourceLocation TEA_STEP = ResourceLocation.fromNamespaceAndPath(
            "quasium", "samovar");

    /**
     * Saved with the stack through a codec that rejects negative numbers, and sent to clients as a
     * varint so the teapot's bar and tooltip show the count there. TeapotItem.setCups stores only
     * positive counts.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TEA_CUPS =
            EcologyRegistry.DATA_COMPONENTS.registerComponentType("tea_cups", builder -> builder
                    .persistent(ExtraCodecs.NON_NEGATIVE_INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    public static final DeferredHolder<MobEffect, VigorEffect> VIGOR =
            EcologyRegistry.EFFECTS.register("vigor", VigorEffect::new);

    /**
     * No collision lets entities walk through the bush; randomTicks turns on random ticks, which a
     * block otherwise does not get; PushReaction.DESTROY makes a piston break it instead of moving
     * it.
     */
    public static final DeferredBlock<TeaBushBlock> TEA_BUSH = EcologyRegistry.BLOCKS.registerBlock(
            "tea_bush",
            TeaBushBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .noCollission()
                    .randomTicks()
                    .instabreak()
                    .sound(SoundType.SWEET_BERRY_BUSH)
                    .pushReaction(PushReaction.DESTROY));

    /**
     * Light is 7 while the LIT property is true and 0 otherwise; LIT must be part of
     * SamovarBlock's state definition, or getValue throws.
     */
    public static final DeferredBlock<SamovarBlock> SAMOVAR = EcologyRegistry.BLOCKS.registerBlock(
            "samovar",
            SamovarBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.COPPER)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(SamovarBlock.LIT) ? 7 : 0));

    /** Classic Minecraft trick: the seed item places the bush. */
    public static final DeferredItem<ItemNameBlockItem> TEA_SEEDS = EcologyRegistry.ITEMS.register(
            "tea_seeds", () -> new ItemNameBlockItem(TEA_BUSH.get(), new Item.Properties()));

    /**
     * Input of the drying recipe added in onCommonSetup.
     */
    public static final DeferredItem<Item> TEA_LEAF = EcologyRegistry.ITEMS.registerSimpleItem("tea_leaf");

    /**
     * Output of that recipe; SamovarBrew.current builds its leaf stack from this item.
     */
    public static final DeferredItem<Item> DRIED_TEA = EcologyRegistry.ITEMS.registerSimpleItem("dried_tea");

    /**
     * The empty cup; TeapotItem.pour takes one for each cup of tea it makes.
     */
    public static final DeferredItem<Item> TEA_CUP = EcologyRegistry.ITEMS.registerSimpleItem(
            "tea_cup", new Item.Properties().stacksTo(16));

    /**
     * What TeapotItem.pour gives the player for each cup taken from the pot.
     */
    public static final DeferredItem<CupOfTeaItem> CUP_OF_TEA = EcologyRegistry.ITEMS.register(
            "cup_of_tea", () -> new CupOfTeaItem(new Item.Properties().stacksTo(16)));

    /**
     * Stack size 1 means each teapot's cup count belongs to that one pot.
     */
    public static final DeferredItem<TeapotItem> TEAPOT = EcologyRegistry.ITEMS.register(
            "teapot", () -> new TeapotItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<BlockItem> SAMOVAR_ITEM =
            EcologyRegistry.ITEMS.registerSimpleBlockItem(SAMOVAR);

    /**
     * Valid only on SAMOVAR; null means no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SamovarBlockEntity>> SAMOVAR_BE =
            EcologyRegistry.BLOCK_ENTITIES.register("samovar", () ->
                    BlockEntityType.Builder.of(SamovarBlockEntity::new, SAMOVAR.get()).build(null));

    /**
     * IMenuTypeExtension.create builds a type whose client-side factory also receives a buffer of
     * extra data from the server, so SamovarMenu::new must accept that buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SamovarMenu>> SAMOVAR_MENU =
            EcologyRegistry.MENUS.register("samovar", () -> IMenuTypeExtension.create(SamovarMenu::new));

    private TeaBlocks() {
    }

    /** Hooks common setup, where the tea drying recipe is added. */
    public static void register(IEventBus modBus) {
        // Listens on the mod bus, where FMLCommonSetupEvent is fired.
        modBus.addListener(TeaBlocks::onCommonSetup);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // The time is converted from seconds to ticks at 20 per second, so 30 seconds gives 600
        // ticks; as a supplier it follows the synced config each time the recipe is read.
        event.enqueueWork(() ->
                DryingRecipes.add(TEA_LEAF, DRIED_TEA,
                        () -> ConfigArgs.synced(EcologyConfig.TEA_DRYING_SECONDS) * 20,
                        TEA_STEP));
    }

}
