/*
 * Declares five entity types in the "quasium" namespace through a deferred register, which
 * register(bus) must attach to the mod event bus before the holders can be resolved.
 * HookahConnectionEntity takes its type from HOOKAH_CONNECTION.get() in its own constructor. Every
 * type except TOXIC_SMOKE is marked noSave, so those entities are not written to disk and last
 * only while loaded. The smoke types use an update interval of 1, sending position changes every
 * tick.
 */
package net.norralix.quasium.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");

    /**
     * It has velocity updates off and sends updates every 20 ticks, once a second. That is enough
     * because the entity only ever moves through setPos to a fixed block centre. Its size of 0.1
     * keeps it from getting in the way of interaction.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HookahConnectionEntity>> HOOKAH_CONNECTION =
        ENTITY_TYPES.register("hookah_connection", () -> EntityType.Builder.<HookahConnectionEntity>of(HookahConnectionEntity::new, MobCategory.MISC)
                .sized(0.1f, 0.1f)
                .setShouldReceiveVelocityUpdates(false)
                .setTrackingRange(64)
                .setUpdateInterval(20)
                .noSave()
                .build("hookah_connection"));

    /**
     * This is the only type here without noSave, so toxic smoke entities are stored with their
     * chunk.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ToxicSmokeEntity>> TOXIC_SMOKE =
        ENTITY_TYPES.register("toxic_smoke",
            () -> EntityType.Builder.<ToxicSmokeEntity>of(ToxicSmokeEntity::new, MobCategory.MISC)
                .sized(0.5f, 0.5f)
                .setTrackingRange(64)
                .setUpdateInterval(1)
                .build("toxic_smoke"));

    /**
     * The smoke entities share the same settings: no saving, a small client tracking range and
     * updates every tick for smooth movement.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmokeCastEntity>> SMOKE_CAST =
        ENTITY_TYPES.register("smoke_cast",
            () -> EntityType.Builder.<SmokeCastEntity>of(SmokeCastEntity::new, MobCategory.MISC)
                .sized(0.5f, 0.5f)
                .noSave()
                .clientTrackingRange(8)
                .updateInterval(1)
                .build("smoke_cast"));

    public static final DeferredHolder<EntityType<?>, EntityType<SmokeRingEntity>> SMOKE_RING =
        ENTITY_TYPES.register("smoke_ring",
            () -> EntityType.Builder.<SmokeRingEntity>of(SmokeRingEntity::new, MobCategory.MISC)
                .sized(0.6f, 0.6f)
                .noSave()
                .clientTrackingRange(8)
                .updateInterval(1)
                .build("smoke_ring"));

    public static final DeferredHolder<EntityType<?>, EntityType<SmokeTrickEntity>> SMOKE_TRICK =
        ENTITY_TYPES.register("smoke_trick",
            () -> EntityType.Builder.<SmokeTrickEntity>of(SmokeTrickEntity::new, MobCategory.MISC)
                .sized(0.5f, 0.5f)
                .noSave()
                .clientTrackingRange(8)
                .updateInterval(1)
                .build("smoke_trick"));

    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }
}
