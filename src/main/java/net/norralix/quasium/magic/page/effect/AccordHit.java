package net.norralix.quasium.magic.page.effect;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.page.Accord;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageTarget;
import net.norralix.quasium.magic.page.PageTargets;

/**
 * One Accord's strike on a target, and the shortcuts for what its notes call for —
 * the power-scaled duration, the {@code _seconds} widened by {@code seconds_scale}.
 */
record AccordHit(CastContext ctx, CompiledPage page, Accord accord, float strength) {

    ServerLevel level() {
        return ctx.level();
    }

    /** The cast's {@code power} scaled by this strike's strength. */
    float power() {
        return ctx.power() * strength;
    }

    /**
     * Any key ending in "_seconds" is multiplied by the page's seconds_scale (1 when unset); other
     * keys pass through. For example, hold_seconds 2 with seconds_scale 1.5 gives 3.
     */
    float param(String key, float fallback) {
        float value = accord.param(key, fallback);
        return key.endsWith("_seconds") ? value * page.param("seconds_scale", 1.0f) : value;
    }

    /** The radius a note sets, widened by the page ({@link Strikes#widened}). */
    float radius(String key, float fallback) {
        return param(key, fallback) * Strikes.widened(page, "radius");
    }

    /** A note's {@code _seconds}, scaled by the cast's power and in ticks. */
    int ticks(String key, float fallbackSeconds) {
        // Applies seconds_scale through param, then power. For example, 2 seconds at power 1.5
        // gives 2 × 20 × 1.5 = 60 ticks. Zero power gives 0 ticks.
        return Math.round(param(key, fallbackSeconds) * 20.0f * power());
    }

    /** A note's {@code _seconds} in ticks, not scaled by power. */
    int flatTicks(String key, float fallbackSeconds) {
        return Math.round(param(key, fallbackSeconds) * 20.0f);
    }

    /** One note's damage, dealt at this strike's power. */
    void damage(LivingEntity target, float amount) {
        // The damage uses the strength-scaled power, not the cast's own power.
        ctx.withPower(power()).damage(target, amount);
    }

    /** As {@link #damage(LivingEntity, float)}, on a given kind of hit. */
    void damage(LivingEntity target, float amount, ResourceKey<DamageType> type) {
        ctx.withPower(power()).damage(target, amount, type);
    }

    boolean isFoe(LivingEntity entity) {
        return PageTargets.accepts(PageTarget.FOE, ctx.caster(), entity);
    }

    boolean isAlly(LivingEntity entity) {
        return PageTargets.isAlly(ctx.caster(), entity);
    }

    /** Shortcut for {@link Strikes#puff} on this strike's level and page. */
    void puff(LivingEntity target, ParticleOptions particle, int count) {
        Strikes.puff(level(), page, target, particle, count);
    }
}
