package net.norralix.quasium.magic.page.effect;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.magic.page.PageRegistry;

/**
 * The hooks behind the Accords' statuses: the damage block, the target redirect
 * ({@link HeartStatuses}), Smolder's burst on death, Collapse's fall multiplier, the
 * per-entity note marks ({@link NoteMarks}) and the lingering ground
 * ({@link LingeringGround}), which settles on the server tick.
 */
@EventBusSubscriber(modid = "quasium")
public final class HeartEvents {

    private HeartEvents() {}

    /**
     * An Ambered target takes no damage, and a Calmed attacker's hits are called off;
     * damage that bypasses invulnerability always lands.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Damage tagged to bypass invulnerability is never cancelled here, even on an Ambered
        // target.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        boolean ambered = event.getEntity().hasEffect(HeartRegistry.AMBER);
        // The attacker rides on the source, not the inflicting entity (which may be a projectile).
        boolean calmAttacker = event.getSource().getEntity() instanceof LivingEntity attacker
                && attacker.hasEffect(HeartRegistry.CALMED);
        // Amber blocks every source. Calm only blocks hits whose source has a living entity behind
        // it.
        if (ambered || calmAttacker) {
            event.setCanceled(true);
        }
    }

    /**
     * Drops a new target that {@link HeartStatuses#blocksTarget} forbids.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity next = event.getNewAboutToBeSetTarget();
        // A null new target passes through untouched.
        if (next != null && HeartStatuses.blocksTarget(event.getEntity(), next)) {
            event.setNewAboutToBeSetTarget(null);
        }
    }

    /**
     * Smolder's payoff: whatever kills a smouldering-and-burning target sets its
     * surroundings alight.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // smolderBurst checks for smouldering and burning itself, so every death can be routed
        // here.
        FireAccords.smolderBurst(event.getEntity());
    }

    /**
     * A grounded faller takes more fall damage (Collapse's {@code fall_multiplier}),
     * unless it is Heavy.
     */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        LivingEntity faller = event.getEntity();
        // A Heavy grounded faller keeps the normal multiplier. Otherwise the raw catalogue value,
        // with no power applied, multiplies whatever multiplier is already set.
        if (faller.hasEffect(PageRegistry.GROUNDED) && !faller.hasEffect(ModEffects.HEAVY)) {
            event.setDamageMultiplier(event.getDamageMultiplier()
                    * Accords.param("collapse", "fall_multiplier", 1.5f));
        }
    }

    /**
     * Ticks the note marks of every living entity.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof LivingEntity living) {
            // Runs after the entity's own tick, for living entities only.
            NoteMarks.tick(living);
        }
    }

    /**
     * Ticks the lingering ground ({@link LingeringGround}).
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs once per server tick, after the tick's work.
        LingeringGround.tick(event.getServer());
    }

    /**
     * Clears the lingering ground when the server stops.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Cleared so that pending ground from one run does not carry into the next server started
        // in the same process.
        LingeringGround.clear();
    }
}
