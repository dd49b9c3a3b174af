package net.norralix.quasium.magic.page;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.norralix.quasium.magic.CastContext;

/**
 * The moment a page reaches a target: the cast context, the compiled page and the effect layer,
 * with the strength of this hit.
 */
public record PageHit(CastContext ctx, CompiledPage page, PageEffect effect, float strength) {
    public ServerLevel level() {
        return this.ctx.level();
    }

    /** Power of the cast scaled by the strength of this hit. */
    public float power() {
        return this.ctx.power() * this.strength;
    }

    /** Effect number, scaled by the seconds scale of the page when it names a duration. */
    public float param(final String key, final float fallback) {
        float value = this.effect.param(key, fallback);
        // Only keys ending in "_seconds" are scaled: 4 s with a seconds_scale of 0.5 gives 2 s.
        return key.endsWith("_seconds") ? value * this.page.param("seconds_scale", 1.0F) : value;
    }

    /** Duration in ticks, scaled by the power of the hit. */
    public int ticks(final String key, final float fallbackSeconds) {
        // 2 s at power 1.5 gives 60 ticks; zero power gives zero ticks.
        return Math.round(this.param(key, fallbackSeconds) * 20.0F * this.power());
    }

    /** Duration in ticks, not scaled by power. */
    public int flatTicks(final String key, final float fallbackSeconds) {
        return Math.round(this.param(key, fallbackSeconds) * 20.0F);
    }

    /** Deals damage through the cast context at the power of this hit. */
    public void damage(final LivingEntity target, final float base) {
        // Damage goes through a copy of the context at this hit's power, not the raw cast power.
        this.ctx.withPower(this.power()).damage(target, base);
    }

    /** The allegiance rule of the layers. */
    public boolean isAlly(final LivingEntity entity) {
        return PageTargets.isAlly(this.ctx.caster(), entity);
    }
}
