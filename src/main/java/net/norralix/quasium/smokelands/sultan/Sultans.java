/*
 * Registers the Sultan's entity type, its ring entity, the throne block with its item, and a spawn
 * egg through the Smokelands deferred registers. The holders are filled when the registries fire,
 * so anything reading them must run after registration. load has an empty body; calling it runs
 * the static initialisers so every register call here is queued. onAttributes supplies the
 * Sultan's attribute set, which a living entity type needs before it can spawn.
 */
package net.norralix.quasium.smokelands.sultan;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.norralix.quasium.smokelands.SmokelandsRegistry;

/** The Sultan's registry objects: the host, its ring, its throne, and its egg. */
@EventBusSubscriber(modid = "quasium")
public final class Sultans {
    /**
     * Hitbox 2.2 wide and 4.2 tall, immune to fire, tracked by clients within 12 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SultanOfSmoke>> SULTAN =
            SmokelandsRegistry.ENTITY_TYPES.register("sultan_of_smoke",
                    () -> EntityType.Builder.of(SultanOfSmoke::new, MobCategory.MONSTER)
                            .sized(2.2f, 4.2f)
                            .fireImmune()
                            .clientTrackingRange(12)
                            .build("sultan_of_smoke"));

    /**
     * noSummon keeps it out of the summon command; updateInterval 2 sends position updates every
     * second tick, and the tracking range is 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SultanRing>> RING =
            SmokelandsRegistry.ENTITY_TYPES.register("sultan_ring",
                    () -> EntityType.Builder.of(SultanRing::new, MobCategory.MISC)
                            .sized(1.6f, 1.6f)
                            .fireImmune()
                            .noSummon()
                            .clientTrackingRange(8)
                            .updateInterval(2)
                            .build("sultan_ring"));

    /** The throne: unbreakable, drops nothing. */
    public static final DeferredBlock<SultanThroneBlock> THRONE =
            SmokelandsRegistry.BLOCKS.register("sultan_throne",
                    () -> new SultanThroneBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(-1.0F, 3_600_000.0F)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(state -> 7)
                            .noLootTable()
                            .pushReaction(PushReaction.BLOCK)));

    /**
     * registerSimpleBlockItem reuses the throne's registry name for the item, with epic rarity.
     */
    public static final DeferredItem<BlockItem> THRONE_ITEM =
            SmokelandsRegistry.ITEMS.registerSimpleBlockItem(THRONE,
                    new Item.Properties().rarity(Rarity.EPIC));

    /**
     * The egg takes the SULTAN holder itself, so the entity type is resolved when the egg is used,
     * not here; the two integers are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> SULTAN_EGG =
            SmokelandsRegistry.ITEMS.register("sultan_of_smoke_spawn_egg",
                    () -> new DeferredSpawnEggItem(SULTAN, 0x352452, 0xff9a3c,
                            new Item.Properties()));

    private Sultans() {
    }

    /** Touch the class so the statics register. */
    public static void load() {
    }

    @SubscribeEvent
    public static void onAttributes(final EntityAttributeCreationEvent event) {
        // SULTAN.get() is only valid once entity types are registered, which is the case when this
        // event is posted.
        event.put(SULTAN.get(), SultanOfSmoke.createAttributes().build());
    }
}
