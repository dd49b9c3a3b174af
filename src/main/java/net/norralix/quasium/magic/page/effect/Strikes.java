package net.norralix.quasium.magic.page.effect;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.CoreHearts;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PageConfig;
import net.norralix.quasium.magic.page.PageMath;
import net.norralix.quasium.magic.page.PageTop;

/** Shared targeting, timing and particle helpers for the page-effects. */
final class Strikes {
    private static final int QUIET_PARTICLE_SHARE = 4;

    private Strikes() {
    }

    /**
     * Whether the struck target is carrying water — forwarded so page-effects read the rule here
     * without touching {@link CoreHearts} directly.
     */
    static boolean isWet(LivingEntity entity) {
        return CoreHearts.isWet(entity);
    }

    /**
     * Ticks an effect controls a target for, diluted by {@code PLAYER_CONTROL_PCT} against players and
     * capped against bosses in any case.
     */
    static int controlTicks(LivingEntity target, int ticks) {
        // A config value of 50 gives a share of 0.5 for players.
        return controlTicks(target, ticks, PageConfig.PLAYER_CONTROL_PCT.getAsInt() / 100.0F);
    }

    /**
     * As {@link #controlTicks(LivingEntity, int)}, with a given share for players.
     */
    static int controlTicks(LivingEntity target, int ticks, float playerShare) {
        // Math.round rounds halves up. At a 0.5 share, 40 ticks become 20 and 5 ticks become 3.
        int length = target instanceof Player ? Math.round(ticks * playerShare) : ticks;
        // The boss cap applies after the player dilution, so a player that is also a boss gets the
        // smaller of the two.
        if (target.getType().is(Tags.EntityTypes.BOSSES)) {
            length = Math.min(length, PageConfig.BOSS_CONTROL_TICKS.getAsInt());
        }
        return length;
    }

    /** The product of the page's tops' {@code scale} multipliers for {@code key}, stacked per top count. */
    static float widened(CompiledPage page, String key) {
        PageCatalog catalog = PageCatalog.get();
        float scale = 1.0F;
        for (Map.Entry<String, Integer> top : page.tops().entrySet()) {
            PageTop definition = catalog.top(top.getKey());
            // A top missing from the catalog, or one without this key, leaves the scale untouched.
            Float step = definition == null ? null : definition.scale().get(key);
            if (step != null) {
                scale *= PageMath.stackedScale(step, top.getValue());
            }
        }
        return scale;
    }

    /** Whether the page's {@code silent} parameter mutes its effects. */
    static boolean silent(CompiledPage page) {
        // Any positive value mutes the page. The default of 0 means not silent.
        return page.param("silent", 0.0F) > 0.0F;
    }

    /** A puff of {@code particle} about a target. A silent page shows a quarter of the particles (at least
     *  one): the page's effect is unchanged, only its noise. */
    static void puff(ServerLevel level, CompiledPage page, LivingEntity target, ParticleOptions particle, int count) {
        // For example, 10 particles become 2. A count below 4 would divide to 0, so it is raised
        // to 1.
        int shown = silent(page) ? Math.max(1, count / QUIET_PARTICLE_SHARE) : count;
        level.sendParticles(particle, target.getX(), target.getY(0.6), target.getZ(), shown, target.getBbWidth() / 2.0F,
            target.getBbHeight() / 3.0F, target.getBbWidth() / 2.0F, 0.02);
    }

    /** Where the cast originates: the carrier if there is one, else the caster, else the world origin. */
    static Vec3 origin(CastContext ctx) {
        if (ctx.carrier() != null) {
            return ctx.carrier().position();
        }
        return ctx.caster() == null ? Vec3.ZERO : ctx.caster().position();
    }

    /** Pushes a target from a point: a kick away at {@code strength}, plus a client refresh. */
    static void push(LivingEntity target, Vec3 from, double strength) {
        // The vector points from the target toward the source. knockback moves the target the
        // opposite way, away from the source.
        target.knockback(strength, from.x - target.getX(), from.z - target.getZ());
        target.hurtMarked = true; // sends the new motion to the client
    }

    /**
     * Clear a mob's standing aggression: the active target and the brain's memory of it, and a neutral
     * mob's anger.
     */
    static void forgetTarget(Mob mob) {
        // Both the goal target and the brain memory are cleared, so neither kind of AI keeps the
        // aggression.
        mob.setTarget(null);
        mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        if (mob instanceof NeutralMob angry) {
            angry.stopBeingAngry();
        }
    }

    /** Living, non-spectator entities within {@code radius} of a point, matching {@code wanted}. */
    static List<LivingEntity> around(ServerLevel level, Vec3 center, double radius, Predicate<LivingEntity> wanted) {
        // The box is a cube of side 2 × radius. The squared-distance test trims it to a sphere
        // measured from each entity's position.
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius),
            entity -> entity.isAlive() && !entity.isSpectator() && entity.distanceToSqr(center) <= radius * radius
                && wanted.test(entity));
    }
}
