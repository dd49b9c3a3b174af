package net.norralix.quasium.magic.page.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.norralix.quasium.magic.page.Grounding;

/**
 * The builtin Binding Accords — Amber, Quagmire, Collapse.
 */
final class BindingAccords {

    /**
     * Quagmire's rooting cut-off: only a mob at most this tall is rooted; taller ones
     * are only slowed.
     */
    private static final float SMALL_MOB_HEIGHT = 1.0f;

    private BindingAccords() {}

    /**
     * Amber: holds the foe in amber for {@code hold_seconds} and stops a mob's navigation.
     */
    static void amber(AccordHit hit, LivingEntity target) {
        if (!hit.isFoe(target)) {
            return;
        }
        target.addEffect(new MobEffectInstance(HeartRegistry.AMBER,
                Strikes.controlTicks(target, hit.ticks("hold_seconds", 2.0f)), 0));
        if (target instanceof Mob mob) {
            mob.getNavigation().stop();
        }
        hit.puff(target, ParticleTypes.WAX_ON, 16);
    }

    /**
     * Quagmire: the foe is slowed; a short mob is rooted as well.
     */
    static void quagmire(AccordHit hit, LivingEntity target) {
        if (!hit.isFoe(target)) {
            return;
        }
        int ticks = hit.ticks("effect_seconds", 4.0f);
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks,
                Math.round(hit.param("slow_level", 4.0f)) - 1));
        // Only mobs are rooted, never players, and only up to 1.0 block tall.
        if (target instanceof Mob && target.getBbHeight() <= SMALL_MOB_HEIGHT) {
            target.addEffect(new MobEffectInstance(HeartRegistry.ROOTED,
                    Strikes.controlTicks(target, ticks), 0));
        }
        hit.puff(target, ParticleTypes.FALLING_DRIPSTONE_WATER, 12);
    }

    /** Collapse: yanked down to the ground ({@link Grounding}). */
    static void collapse(AccordHit hit, LivingEntity target) {
        if (!hit.isFoe(target)) {
            return;
        }
        // pull_down is not scaled by power; the duration is.
        Grounding.ground(target, hit.param("pull_down", 1.5f), hit.ticks("effect_seconds", 4.0f));
        hit.puff(target, ParticleTypes.LARGE_SMOKE, 12);
    }
}
