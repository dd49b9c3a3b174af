/*
 * Registers the Smokelands' entity types, the flute's UUID data component, the flute item, the
 * wisp light block and three spawn eggs through the shared deferred registers. Class
 * initialization runs the static fields in order, and load() triggers it. Two event handlers
 * complete the entity setup. One supplies each entity type's attribute set. The other installs
 * spawn placement rules: a smoke-fluid check for phantoms, peaceful plus vanilla ground rules for
 * tar slimes, and open air for wisps.
 */
package net.norralix.quasium.smokelands.mob;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.norralix.quasium.smokelands.SmokelandsRegistry;
import net.norralix.quasium.smokelands.fluid.SmokeFluids;

/**
 * The Smokelands' own entities: the mist phantom, the tar slime, and the
 * draft wisp, together with their spawn eggs, the wisp flute and the wisp light.
 */
@EventBusSubscriber(modid = "quasium")
public final class SmokelandsEntities {

    /**
     * The flyer is 0.9 wide and 0.5 tall, takes no fire damage and is tracked by clients within 8
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MistPhantom>> MIST_PHANTOM =
            SmokelandsRegistry.ENTITY_TYPES.register(
                    "mist_phantom",
                    () -> EntityType.Builder.of(MistPhantom::new, MobCategory.MONSTER)
                            .sized(0.9F, 0.5F)
                            .fireImmune()
                            .clientTrackingRange(8)
                            .build("mist_phantom"));

    /**
     * A slime of the tar wastes: spawns at a fixed size, shows ink particles
     * and slows whatever it hurts.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TarSlime>> TAR_SLIME =
            SmokelandsRegistry.ENTITY_TYPES.register(
                    "tar_slime",
                    () -> EntityType.Builder.of(TarSlime::new, MobCategory.MONSTER)
                            .sized(0.52F, 0.52F) // same base size as the vanilla slime
                            .eyeHeight(0.325F)
                            .spawnDimensionsScale(4.0F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("tar_slime"));

    /** A small light that follows its owner — see {@link DraftWisp}. */
    public static final DeferredHolder<EntityType<?>, EntityType<DraftWisp>> DRAFT_WISP =
            SmokelandsRegistry.ENTITY_TYPES.register(
                    "draft_wisp",
                    () -> EntityType.Builder.of(DraftWisp::new, MobCategory.AMBIENT)
                            .sized(0.4F, 0.4F)
                            .fireImmune()
                            .clientTrackingRange(8)
                            .build("draft_wisp"));

    /** Which wisp a flute has released, if any — see {@link WispFluteItem}. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> FLUTE_WISP =
            SmokelandsRegistry.DATA_COMPONENTS.registerComponentType(
                    "flute_wisp",
                    b -> b.persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC));

    /** Releases (or recalls) the player's draft wisp. */
    public static final DeferredItem<Item> WISP_FLUTE = SmokelandsRegistry.ITEMS.register(
            "wisp_flute",
            () -> new WispFluteItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * An invisible, replaceable, air-like light block whose brightness comes
     * from its light-level property.
     */
    public static final DeferredBlock<WispLightBlock> WISP_LIGHT =
            SmokelandsRegistry.BLOCKS.register("wisp_light", () -> new WispLightBlock(BlockBehaviour.Properties.of()
                    .replaceable()
                    .noCollission()
                    .noLootTable()
                    .instabreak()
                    .air()
                    .lightLevel(state -> state.getValue(LightBlock.LEVEL))
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * Spawn eggs must be declared after the holders they take, because static fields initialize in
     * textual order and an earlier egg would receive a null holder.
     */
    public static final DeferredItem<DeferredSpawnEggItem> MIST_PHANTOM_EGG = egg(
            "mist_phantom",
            MIST_PHANTOM,
            0x5E5868,
            0xB9B2C9);

    /**
     * Tar slime egg, with its base and spot colours as given.
     */
    public static final DeferredItem<DeferredSpawnEggItem> TAR_SLIME_EGG = egg(
            "tar_slime",
            TAR_SLIME,
            0x1E1714,
            0xC9822E);

    /**
     * Draft wisp egg, with its base and spot colours as given.
     */
    public static final DeferredItem<DeferredSpawnEggItem> DRAFT_WISP_EGG = egg(
            "draft_wisp",
            DRAFT_WISP,
            0x9FD8FF,
            0xF2FBFF);

    private SmokelandsEntities() {
    }

    /**
     * The empty body is enough, because the call forces class initialization and that runs every
     * static registration above.
     */
    public static void load() {
        // Touching the class registers the entities.
    }

    /**
     * Registers under the name plus "_spawn_egg", so "tar_slime" becomes "tar_slime_spawn_egg".
     * The bound limits eggs to Mob entity types.
     */
    private static DeferredItem<DeferredSpawnEggItem> egg(
            String name, DeferredHolder<EntityType<?>, ? extends EntityType<? extends net.minecraft.world.entity.Mob>> type,
            int base, int spots) {
        // The supplier runs only when the item registry fires, so the egg is built once the entity
        // holder is registered.
        return SmokelandsRegistry.ITEMS.register(
                name + "_spawn_egg",
                () -> new DeferredSpawnEggItem(type, base, spots, new Item.Properties()));
    }

    /** Sets the max health attribute, then fills the entity's health up to it. */
    static void setHealth(LivingEntity entity, int health) {
        // The maximum must be raised first, because setHealth clamps to max health. Setting 30
        // health while the maximum is still 18 would leave 18.
        entity.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        entity.setHealth(health);
    }

    /**
     * Each of the three living entity types gets its attribute set built from its own
     * createAttributes.
     */
    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(MIST_PHANTOM.get(), MistPhantom.createAttributes().build());
        event.put(TAR_SLIME.get(), TarSlime.createAttributes().build());
        event.put(DRAFT_WISP.get(), DraftWisp.createAttributes().build());
    }

    @SubscribeEvent
    public static void onSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // Phantoms have no placement restriction beyond overSmoke. REPLACE discards any predicate
        // registered earlier for the type.
        event.register(
                MIST_PHANTOM.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                SmokelandsEntities::overSmoke,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Tar slimes use ground placement plus the hostile check, replacing any earlier rule.
        event.register(
                TAR_SLIME.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                SmokelandsEntities::hostile,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Wisps only need open air.
        event.register(
                DRAFT_WISP.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> level.getBlockState(pos).isAir(),
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** A phantom spawns in open air right above smoke fluid, never in peaceful. */
    private static boolean overSmoke(
            EntityType<MistPhantom> type,
            ServerLevelAccessor level,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random) {
        // All three must hold: not peaceful, the spawn block is air, and the block beneath holds
        // smoke fluid of the registered type.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && level.getBlockState(pos).isAir()
                && level.getFluidState(pos.below()).getFluidType() == SmokeFluids.TYPE.get();
    }

    /**
     * Generic over the mob type so it can be passed as the predicate for any Mob type.
     */
    private static <T extends Mob> boolean hostile(
            EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Adds a peaceful veto to the vanilla mob spawn rules, which run only when difficulty
        // allows.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && Mob.checkMobSpawnRules(type, level, reason, pos, random);
    }
}
