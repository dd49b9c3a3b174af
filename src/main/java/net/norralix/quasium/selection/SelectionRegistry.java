/*
 * Declares and registers the mod's blocks, items, entity, villager profession, data components,
 * attachments and world feature, all under the "quasium" namespace. Each static field hands a
 * factory lambda to a DeferredRegister. The lambdas run only when the matching registry event
 * fires, and by then register() must already have attached every register to the mod event bus.
 * Static fields initialise in textual order, so the registers sit above the fields that use them.
 * The quasium blocks are created through withItem, which also registers a plain item for each
 * block.
 */
package net.norralix.quasium.selection;

import com.google.common.collect.ImmutableSet;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.GeodeConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.util.DeferredSoundType;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.selection.geode.BuddingQuasiumBlock;
import net.norralix.quasium.selection.geode.QuasiumClusterBlock;
import net.norralix.quasium.selection.geode.QuasiumCrustBlock;
import net.norralix.quasium.selection.geode.QuasiumGeodeFeature;
import net.norralix.quasium.selection.quality.SecretRecipeItem;
import net.norralix.quasium.selection.trade.SmokeCaravanTrader;
import net.norralix.quasium.sound.ModSoundEvents;

/**
 * Content-registration root for the leaf-selection chain and hashishin hybrids:
 * cultivation/quality components, hybrid attachments, the hookah_master profession +
 * POI, the smoke_caravan mobile-trader entity, and the quasium mineral
 * blocks, geode feature and secret-recipe items.
 */
public final class SelectionRegistry {

    /**
     * Block register; withItem adds entries here and pairs each block with an item in ITEMS, so
     * both registers must be initialised before any quasium block field.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("quasium");

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("quasium");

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

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "quasium");

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "quasium");

    public static final DeferredRegister<PoiType> POI_TYPES =
            DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "quasium");

    public static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(Registries.VILLAGER_PROFESSION, "quasium");

    /** Ordered, persistent tobacco lineage. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> TOBACCO_LINEAGE =
            DATA_COMPONENTS.registerComponentType("tobacco_lineage",
                    b -> b.persistent(Codec.STRING.listOf())
                            .networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())));

    /** Leaf quality of the item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> LEAF_QUALITY =
            DATA_COMPONENTS.registerComponentType("leaf_quality",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** hashish kaif percentage */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> KAIF_PCT =
            DATA_COMPONENTS.registerComponentType("kaif_pct",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Mix stored on a secret_recipe. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> SECRET_MIX =
            DATA_COMPONENTS.registerComponentType("secret_mix",
                    b -> b.persistent(Codec.STRING.listOf())
                            .networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())));

    /**
     * The job-site POI claims every block state of the essence press, with one ticket and a valid
     * range of 1. The press block is read inside the supplier, so it resolves when the POI
     * registry fires, not when the class loads.
     */
    public static final DeferredHolder<PoiType, PoiType> HOOKAH_MASTER_POI =
            POI_TYPES.register("hookah_master", () -> new PoiType(
                    ImmutableSet.copyOf(ModBlocks.ESSENCE_PRESS.get().getStateDefinition().getPossibleStates()),
                    1, 1));

    /**
     * Both job-site predicates (held and acquirable) accept only the hookah_master POI key. The
     * requested-items and secondary-POI sets are empty, and the work sound is also resolved lazily
     * inside the supplier.
     */
    public static final DeferredHolder<VillagerProfession, VillagerProfession> HOOKAH_MASTER =
            PROFESSIONS.register("hookah_master", () -> new VillagerProfession(
                    "hookah_master",
                    poi -> poi.is(HOOKAH_MASTER_POI.getKey()),
                    poi -> poi.is(HOOKAH_MASTER_POI.getKey()),
                    ImmutableSet.of(), ImmutableSet.of(),
                    ModSoundEvents.VILLAGER_HOOKAH_MASTER_WORK.get()));

    /**
     * A creature-category entity with a 0.6 by 1.95 hitbox, eyes at 1.62 and a client tracking
     * range of 10. Its attributes come from onAttributes rather than from this builder.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmokeCaravanTrader>> SMOKE_CARAVAN =
            ENTITY_TYPES.register("smoke_caravan", () -> EntityType.Builder
                    .<SmokeCaravanTrader>of(SmokeCaravanTrader::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.95f)
                    .eyeHeight(1.62f)
                    .clientTrackingRange(10)
                    .build("smoke_caravan"));

    // ===== items =====
    public static final DeferredItem<Item> SECRET_RECIPE =
            ITEMS.register("secret_recipe", () -> new SecretRecipeItem(new Item.Properties().stacksTo(1)));

    /**
     * The egg points at the SMOKE_CARAVAN holder, not a built type, so the entity is looked up
     * only after registration. The two hex values are the egg's primary and secondary colours.
     */
    public static final DeferredItem<Item> SMOKE_CARAVAN_SPAWN_EGG =
            ITEMS.register("smoke_caravan_spawn_egg", () -> new DeferredSpawnEggItem(
                    SMOKE_CARAVAN, 0x4A3A5C, 0xE08A3C, new Item.Properties()));

    // ===== attachments =====
    public static final Supplier<AttachmentType<List<String>>> KNOWN_HYBRIDS =
            ATTACHMENTS.register("known_hybrids", () -> AttachmentType
                    .<List<String>>builder(() -> List.of())
                    .serialize(Codec.STRING.listOf())
                    .copyOnDeath()
                    .build());

    /**
     * Defaults to 0 and is saved as a long. Unlike KNOWN_HYBRIDS, it is also synced to clients as
     * a variable-length long. KNOWN_HYBRIDS is saved and copied across player death, but not
     * synced; its default is List.of(), which is unmodifiable, so a new value must be set rather
     * than added to that list.
     */
    public static final Supplier<AttachmentType<Long>> CARAVAN_DEPARTURE =
            ATTACHMENTS.register("caravan_departure", () -> AttachmentType
                    .<Long>builder(() -> 0L)
                    .serialize(Codec.LONG)
                    .sync(ByteBufCodecs.VAR_LONG)
                    .build());

    /**
     * Holds only static state; the private constructor blocks instances.
     */
    private SelectionRegistry() {}

    // ============================================================
    // Quasium mineral system
    // ============================================================

    /** Cluster-family SoundType routing break through the custom quasium crystal-shatter. */
    private static final SoundType CLUSTER_SOUND = new DeferredSoundType(1.0f, 1.0f,
            ModSoundEvents.CLUSTER_BREAK,
            () -> SoundEvents.AMETHYST_CLUSTER_STEP,
            () -> SoundEvents.AMETHYST_CLUSTER_PLACE,
            () -> SoundEvents.AMETHYST_CLUSTER_HIT,
            () -> SoundEvents.AMETHYST_CLUSTER_FALL);

    /**
     * Crust uses hardness 3 and blast resistance 6, needs the right tool to drop anything, and
     * sounds like deepslate.
     */
    public static final DeferredBlock<Block> QUASIUM_CRUST = withItem("quasium_crust",
            () -> new QuasiumCrustBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.DEEPSLATE)));

    /**
     * Random ticks are enabled for this block. With no loot table it never drops itself, and a
     * piston push destroys it instead of moving it.
     */
    public static final DeferredBlock<Block> BUDDING_QUASIUM = withItem("budding_quasium",
            () -> new BuddingQuasiumBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .randomTicks()
                    .strength(1.5f)
                    .sound(SoundType.AMETHYST)
                    .requiresCorrectToolForDrops()
                    .pushReaction(PushReaction.DESTROY)
                    .noLootTable()));

    /**
     * Each stage gets a taller shape, from the first two AmethystClusterBlock arguments (height,
     * then offset from the face), and a higher light level: 1, 2 and 4 for the buds, then 5 for
     * the cluster.
     */
    public static final DeferredBlock<Block> SMALL_QUASIUM_BUD = withItem("small_quasium_bud",
            () -> new AmethystClusterBlock(3.0f, 4.0f, crystal(SoundType.SMALL_AMETHYST_BUD, 1)));

    public static final DeferredBlock<Block> MEDIUM_QUASIUM_BUD = withItem("medium_quasium_bud",
            () -> new AmethystClusterBlock(4.0f, 3.0f, crystal(SoundType.MEDIUM_AMETHYST_BUD, 2)));

    public static final DeferredBlock<Block> LARGE_QUASIUM_BUD = withItem("large_quasium_bud",
            () -> new AmethystClusterBlock(5.0f, 3.0f, crystal(SoundType.LARGE_AMETHYST_BUD, 4)));

    /**
     * crystal() builds a fresh Properties object on each call, so adding the tool requirement and
     * noLootTable here affects only the cluster. The cluster also swaps in CLUSTER_SOUND for the
     * vanilla bud sounds.
     */
    public static final DeferredBlock<Block> QUASIUM_CLUSTER = withItem("quasium_cluster",
            () -> new QuasiumClusterBlock(7.0f, 3.0f,
                    crystal(CLUSTER_SOUND, 5).requiresCorrectToolForDrops().noLootTable()));

    /** Growth order: small → medium → large → cluster. */
    public static final List<DeferredBlock<Block>> BUD_STAGES =
            List.of(SMALL_QUASIUM_BUD, MEDIUM_QUASIUM_BUD, LARGE_QUASIUM_BUD, QUASIUM_CLUSTER);

    /**
     * The feature decodes the vanilla geode configuration, so any configured feature for it uses
     * the geode JSON format.
     */
    public static final DeferredHolder<Feature<?>, QuasiumGeodeFeature> QUASIUM_GEODE =
            FEATURES.register("quasium_geode",
                    () -> new QuasiumGeodeFeature(GeodeConfiguration.CODEC));

    /**
     * Registers the block, then a plain BlockItem under the same name. It returns the block
     * holder, so callers reach the item only through ITEMS.
     */
    private static DeferredBlock<Block> withItem(String name, Supplier<Block> block) {
        DeferredBlock<Block> registered = BLOCKS.register(name, block);
        ITEMS.registerSimpleBlockItem(registered);
        return registered;
    }

    /** Shared properties for the quasium bud and cluster blocks. */
    private static BlockBehaviour.Properties crystal(SoundType sound, int lightLevel) {
        // forceSolidOn keeps the thin crystal shapes counting as solid, and noOcclusion stops them
        // from culling neighbouring faces. The light level is the same constant for every state of
        // the block.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_PURPLE)
                .forceSolidOn()
                .noOcclusion()
                .sound(sound)
                .strength(1.5f)
                .lightLevel(s -> lightLevel)
                .pushReaction(PushReaction.DESTROY);
    }

    /**
     * Must be called once on the mod bus during mod construction, before the registry events fire;
     * a register left off this list would never have its entries created.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITY_TYPES.register(modBus);
        MENUS.register(modBus);
        SOUNDS.register(modBus);
        DATA_COMPONENTS.register(modBus);
        ATTACHMENTS.register(modBus);
        FEATURES.register(modBus);
        POI_TYPES.register(modBus);
        PROFESSIONS.register(modBus);
        modBus.addListener(SelectionRegistry::onAttributes);
    }

    /**
     * A living entity type needs default attributes supplied through this event, or it cannot be
     * created. The caravan reuses the wandering trader's full attribute set, so it has the same
     * health and speed.
     */
    private static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(SMOKE_CARAVAN.get(), DefaultAttributes.getSupplier(EntityType.WANDERING_TRADER));
    }
}
