/*
 * Declares the mod's blocks, items, block entity types, data components, a custom ingredient type
 * and sound events as deferred entries under the quasium namespace. Each field holds a supplier
 * that runs only when NeoForge fires registration, which is why the item and block entity
 * suppliers can call get() on blocks declared above them. The static fields are filled when the
 * class loads, and register attaches every deferred register to the mod event bus so the queued
 * entries are created during registration.
 */
package net.norralix.quasium.ritual;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.ritual.artifact.ArtifactItem;
import net.norralix.quasium.ritual.artifact.DreamCatcherBlock;
import net.norralix.quasium.ritual.artifact.DreamCatcherBlockEntity;
import net.norralix.quasium.ritual.artifact.EternalCoalItem;
import net.norralix.quasium.ritual.artifact.SignalPipeItem;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlock;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualPedestalBlock;
import net.norralix.quasium.ritual.brazier.RitualPedestalBlockEntity;

public final class RitualRegistry {

    private RitualRegistry() {}

    /**
     * Every register here uses the same quasium namespace, so an entry named ritual_brazier gets
     * the id quasium:ritual_brazier.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("quasium");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "quasium");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "quasium");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "quasium");
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents("quasium");
    public static final DeferredRegister<IngredientType<?>> INGREDIENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.INGREDIENT_TYPES, "quasium");

    /**
     * Light level follows the LIT block-state property, 13 while lit and 3 otherwise, so an unlit
     * brazier still glows faintly. Hardness is 5 and blast resistance 6, PushReaction.BLOCK stops
     * pistons from moving it, and noOcclusion keeps it from hiding neighbouring block faces.
     */
    public static final DeferredBlock<RitualBrazierBlock> RITUAL_BRAZIER = BLOCKS.register("ritual_brazier",
            () -> new RitualBrazierBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(5.0F, 6.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.METAL).noOcclusion()
                    .pushReaction(PushReaction.BLOCK)
                    .lightLevel(state -> state.getValue(RitualBrazierBlock.LIT) ? 13 : 3)));

    /**
     * Like the brazier it drops only with the correct tool, but it is softer (hardness 3) and sets
     * no light level or push reaction.
     */
    public static final DeferredBlock<RitualPedestalBlock> RITUAL_PEDESTAL = BLOCKS.register("ritual_pedestal",
            () -> new RitualPedestalBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE).strength(3.0F, 6.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE_BRICKS).noOcclusion()));

    /**
     * strength(0.5F) sets hardness and blast resistance both to 0.5, noCollission lets entities
     * pass through it, and it emits light level 4 whatever its state.
     */
    public static final DeferredBlock<DreamCatcherBlock> DREAM_CATCHER = BLOCKS.register("dream_catcher",
            () -> new DreamCatcherBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE).strength(0.5F)
                    .sound(SoundType.WOOL).noOcclusion().noCollission()
                    .lightLevel(state -> 4)));

    /**
     * registerSimpleBlockItem reuses the block's registry name and default item properties, so
     * these two stack to the default size; the dream catcher item is registered by hand instead,
     * under the same name as its block, to cap its stack at 1 and mark it uncommon.
     */
    public static final DeferredItem<BlockItem> RITUAL_BRAZIER_ITEM = ITEMS.registerSimpleBlockItem(RITUAL_BRAZIER);
    public static final DeferredItem<BlockItem> RITUAL_PEDESTAL_ITEM = ITEMS.registerSimpleBlockItem(RITUAL_PEDESTAL);
    public static final DeferredItem<BlockItem> DREAM_CATCHER_ITEM = ITEMS.register("dream_catcher",
            () -> new BlockItem(DREAM_CATCHER.get(), new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<EternalCoalItem> ETERNAL_COAL = ITEMS.register("eternal_coal",
            () -> new EternalCoalItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));
    /**
     * The second argument is a supplier, so the argument array is rebuilt from the synced config
     * value each time it is called rather than being fixed at registration.
     */
    public static final DeferredItem<ArtifactItem> BOTTOMLESS_FLASK = ITEMS.register("bottomless_flask",
            () -> new ArtifactItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC),
                    () -> new Object[] { ConfigArgs.synced(RitualConfig.BOTTOMLESS_FLASK_KAIF_PER_CAST) }));
    /**
     * Supplies two synced config values in a fixed order: low bowl grams first, HP per cast
     * second.
     */
    public static final DeferredItem<ArtifactItem> VOID_PIPE = ITEMS.register("void_pipe",
            () -> new ArtifactItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                    () -> new Object[] {
                            ConfigArgs.synced(RitualConfig.VOID_PIPE_LOW_BOWL_GRAMS),
                            ConfigArgs.synced(RitualConfig.VOID_PIPE_HP_PER_CAST) }));
    public static final DeferredItem<SignalPipeItem> SIGNAL_PIPE = ITEMS.register("signal_pipe",
            () -> new SignalPipeItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    /**
     * No stacksTo call, so it stacks to the item default, and no argument supplier is passed.
     */
    public static final DeferredItem<ArtifactItem> DREAM_QUARTZ = ITEMS.register("dream_quartz",
            () -> new ArtifactItem(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * Stacks to 16, while the other artifacts registered here are capped at 1 or use the default.
     */
    public static final DeferredItem<ArtifactItem> SMOKE_PORTAL_ACTIVATOR = ITEMS.register("smoke_portal_activator",
            () -> new ArtifactItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    /**
     * Each block entity type is bound to one block, and build(null) passes no data-fixer type.
     * RITUAL_BRAZIER.get() runs only when this supplier is invoked during registration, once the
     * block already exists.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RitualBrazierBlockEntity>> RITUAL_BRAZIER_BE =
            BLOCK_ENTITIES.register("ritual_brazier_be",
                    () -> BlockEntityType.Builder.of(RitualBrazierBlockEntity::new, RITUAL_BRAZIER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RitualPedestalBlockEntity>> RITUAL_PEDESTAL_BE =
            BLOCK_ENTITIES.register("ritual_pedestal_be",
                    () -> BlockEntityType.Builder.of(RitualPedestalBlockEntity::new, RITUAL_PEDESTAL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DreamCatcherBlockEntity>> DREAM_CATCHER_BE =
            BLOCK_ENTITIES.register("dream_catcher_be",
                    () -> BlockEntityType.Builder.of(DreamCatcherBlockEntity::new, DREAM_CATCHER.get()).build(null));

    /**
     * Makes a presence-only flag component: Unit carries no data, so a stack either has the
     * component or does not. It is saved with the item and synced to clients, where
     * StreamCodec.unit writes no bytes and decodes to Unit.INSTANCE.
     */
    private static DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> marker(String name) {
        return DATA_COMPONENTS.registerComponentType(name,
                builder -> builder.persistent(Unit.CODEC).networkSynchronized(StreamCodec.unit(Unit.INSTANCE)));
    }

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> QUASIUM_HARNESS = marker("quasium_harness");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> SMOKE_CARAPACE = marker("smoke_carapace");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> SMOKESTEP = marker("smokestep");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> SMOKE_THREAD = marker("smoke_thread");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> SMOKE_TEMPERED = marker("smoke_tempered");

    /**
     * A float saved and synced with the item. The save codec accepts only values from 0 to
     * Float.MAX_VALUE, so a stored negative charge fails to decode; the network side uses a plain
     * float codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> CARAPACE_CHARGE =
            DATA_COMPONENTS.registerComponentType("carapace_charge",
                    builder -> builder.persistent(Codec.floatRange(0.0F, Float.MAX_VALUE))
                            .networkSynchronized(ByteBufCodecs.FLOAT));

    /**
     * Pairs GearIngredient's codec, which reads the ingredient from recipe data, with its stream
     * codec, which sends it over the network, so recipes using it work on both sides.
     */
    public static final DeferredHolder<IngredientType<?>, IngredientType<GearIngredient>> GEAR =
            INGREDIENT_TYPES.register("gear", () -> new IngredientType<>(GearIngredient.CODEC, GearIngredient.STREAM_CODEC));

    /**
     * The sound's id equals its registry name under quasium, so sound("ritual_loop") yields
     * quasium:ritual_loop. As a variable-range event, its audible distance grows with the volume
     * it is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("quasium", name)));
    }

    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_LOOP = sound("ritual_loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_PULSE = sound("ritual_pulse");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_COMPLETE = sound("ritual_complete");
    public static final DeferredHolder<SoundEvent, SoundEvent> RITUAL_FAIL = sound("ritual_fail");
    public static final DeferredHolder<SoundEvent, SoundEvent> ETERNAL_COAL_IDLE = sound("eternal_coal_idle");
    public static final DeferredHolder<SoundEvent, SoundEvent> PORTAL_OPEN = sound("portal_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARTIFACT_EQUIP = sound("artifact_equip");

    /**
     * Call this once with the mod event bus during mod construction; a deferred register hooked to
     * a second bus throws. These calls only attach listeners, and the suppliers above run later
     * when registration fires.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ENTITY_TYPES.register(bus);
        MENUS.register(bus);
        SOUNDS.register(bus);
        DATA_COMPONENTS.register(bus);
        INGREDIENT_TYPES.register(bus);
    }
}
