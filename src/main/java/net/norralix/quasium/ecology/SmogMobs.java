/*
 * Declares two monster entity types and their spawn eggs, adding them to EcologyRegistry's
 * registers when this class loads. Attributes for both types are supplied through
 * EntityAttributeCreationEvent, but only once register has added that listener to the mod bus. The
 * eggs take the entity holders rather than resolved types, so each type is looked up only when
 * needed.
 */
package net.norralix.quasium.ecology;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * The smog's two hostile mobs, their spawn eggs and their attributes.
 */
public final class SmogMobs {

    /**
     * The hitbox is 0.6 wide and 0.9 tall, with the eyes at 0.6; the tracking range is given in
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DymnikEntity>> DYMNIK =
            EcologyRegistry.ENTITY_TYPES.register("dymnik",
                    () -> EntityType.Builder.of(DymnikEntity::new, MobCategory.MONSTER)
                            .sized(0.6F, 0.9F)
                            .eyeHeight(0.6F)
                            .clientTrackingRange(8)
                            .build("dymnik"));

    /**
     * This mob is 0.7 wide and 1.9 tall, and fireImmune keeps it from taking fire or lava damage.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GarevshchikEntity>> GAREVSHCHIK =
            EcologyRegistry.ENTITY_TYPES.register("garevshchik",
                    () -> EntityType.Builder.of(GarevshchikEntity::new, MobCategory.MONSTER)
                            .sized(0.7F, 1.9F)
                            .fireImmune()
                            .clientTrackingRange(8)
                            .build("garevshchik"));

    /**
     * The two int arguments are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> DYMNIK_SPAWN_EGG =
            EcologyRegistry.ITEMS.register("dymnik_spawn_egg",
                    () -> new DeferredSpawnEggItem(DYMNIK, 0x6E6A70, 0xC9C4CC, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> GAREVSHCHIK_SPAWN_EGG =
            EcologyRegistry.ITEMS.register("garevshchik_spawn_egg",
                    () -> new DeferredSpawnEggItem(GAREVSHCHIK, 0x2A2224, 0xFF7A1E, new Item.Properties()));

    private SmogMobs() {
    }

    public static void register(IEventBus eventBus) {
        // The listener's event type comes from onAttributes' parameter;
        // EntityAttributeCreationEvent is fired on the mod bus, which is why it is added here.
        eventBus.addListener(SmogMobs::onAttributes);
    }

    /**
     * Each living entity type needs an attribute map registered here before it can be created, so
     * a new mob type in this class needs its own put call. The holders are bound by the time this
     * event fires, which is why get() can be called.
     */
    private static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(DYMNIK.get(), DymnikEntity.createAttributes().build());
        event.put(GAREVSHCHIK.get(), GarevshchikEntity.createAttributes().build());
    }
}
