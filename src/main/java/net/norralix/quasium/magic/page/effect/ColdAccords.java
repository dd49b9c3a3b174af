package net.norralix.quasium.magic.page.effect;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.ScatterTeleport;

import org.jetbrains.annotations.Nullable;

/**
 * The builtin Cold Accords — Spark, Lightness, Rime, Glaze, Oblivion.
 */
final class ColdAccords {

    private static final int ICE_DEPTH = 2;

    private ColdAccords() {}

    /**
     * Spark, chained ({@code jumps}): from the struck, the charge arcs on to the nearest
     * unstruck foe within {@code reach}, each jump dealing {@code damage}, multiplied
     * against wet targets ({@code wet_multiplier}).
     */
    static void spark(AccordHit hit, LivingEntity target) {
        if (!hit.isFoe(target)) {
            return;
        }
        float reach = hit.param("reach", 5.0f);
        Set<LivingEntity> struck = new HashSet<>();
        struck.add(target);
        LivingEntity from = target;
        // jumps is rounded, and the chain strikes that many further foes. The first struck is not
        // damaged by Spark itself. Zero jumps does nothing.
        for (int jump = 0; jump < Math.round(hit.param("jumps", 2.0f)); jump++) {
            // Re-pin the chain's locals: the stream captures must be effectively final.
            LivingEntity last = from;
            // The search centres on the last body hit, so the chain can run well past reach from
            // the first target.
            LivingEntity next = Strikes.around(hit.level(), last.position(), reach,
                            entity -> !struck.contains(entity) && hit.isFoe(entity)).stream()
                    .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(last)))
                    .orElse(null);
            // The chain ends early once no unstruck foe is within reach.
            if (next == null) {
                return;
            }
            float damage = hit.param("damage", 2.0f);
            // With the defaults, 2 damage becomes 4 against a wet target.
            if (Strikes.isWet(next)) {
                damage *= hit.param("wet_multiplier", 2.0f);
            }
            hit.damage(next, damage);
            arc(hit.level(), last.getEyePosition(), next.getEyePosition());
            // Recorded as struck, so no body is hit twice in one chain.
            struck.add(next);
            from = next;
        }
    }

    /**
     * The arc between two bodies as a row of spark particles.
     */
    private static void arc(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 step = to.subtract(from);
        // Three points per block, with at least 2 segments. The loop is inclusive, so a 5-block
        // gap gives 15 segments and 16 particles, covering both ends.
        int points = Math.max(2, (int) (step.length() * 3.0));
        for (int i = 0; i <= points; i++) {
            Vec3 point = from.add(step.scale((double) i / points));
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z,
                    1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /**
     * Lightness: an ally gets slow falling and jump boost; anyone else is lifted
     * upward ({@code lift}), without damage.
     */
    static void lightness(AccordHit hit, LivingEntity target) {
        // The ally check comes first, so an ally is never lifted. Anyone who is not an ally is
        // lifted, foe or not.
        if (hit.isAlly(target)) {
            int ticks = hit.ticks("effect_seconds", 6.0f);
            target.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, ticks, 0));
            target.addEffect(new MobEffectInstance(MobEffects.JUMP, ticks, 0));
            hit.puff(target, ParticleTypes.CLOUD, 8);
            return;
        }
        Vec3 motion = target.getDeltaMovement();
        // Math.max keeps a faster upward motion. For example, lift 0.8 at power 1.5 sets at least
        // 1.2.
        target.setDeltaMovement(motion.x, Math.max(motion.y, hit.param("lift", 0.8f) * hit.power()), motion.z);
        // Flags the entity so the server sends its new velocity to clients.
        target.hurtMarked = true;
        hit.puff(target, ParticleTypes.CLOUD, 12);
    }

    /**
     * Rime: freezes the water around the struck; a wet foe is also rooted and frozen.
     */
    static void rime(AccordHit hit, LivingEntity target) {
        if (!hit.isFoe(target)) {
            return;
        }
        // The ice forms whether or not the foe is wet.
        ColdAccords.freezeWater(hit, target);
        if (!Strikes.isWet(target)) {
            return;
        }
        int ticks = Strikes.controlTicks(target, hit.ticks("freeze_seconds", 1.5f));
        target.addEffect(new MobEffectInstance(HeartRegistry.ROOTED, ticks, 0));
        // The timer is set past the freeze threshold, so the target counts as fully frozen for
        // about ticks more.
        if (target.canFreeze()) {
            // Raised, not added: repeated strikes don't compound the timer.
            target.setTicksFrozen(Math.max(target.getTicksFrozen(),
                    target.getTicksRequiredToFreeze() + ticks));
        }
        hit.puff(target, ParticleTypes.SNOWFLAKE, 16);
    }

    /**
     * Turns the still water surfaces within {@code ice_radius} of the struck into
     * {@link Blocks#FROSTED_ICE} wherever nothing stands, lingering them back to water
     * after {@code ice_seconds}.
     */
    private static void freezeWater(AccordHit hit, LivingEntity target) {
        ServerLevel level = hit.level();
        BlockPos feet = target.blockPosition();
        // ice_radius is widened by the page, then rounded to whole blocks.
        int reach = Math.round(hit.radius("ice_radius", 2.0f));
        // The ice lifetime is not scaled by power.
        int ticks = hit.flatTicks("ice_seconds", 10.0f);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                // Keeps a disc, not a square: dx² + dz² ≤ reach². Reach 2 covers 13 columns.
                if (dx * dx + dz * dz > reach * reach) {
                    continue;
                }
                BlockPos surface = ColdAccords.waterSurface(level, feet.offset(dx, 0, dz));
                if (surface != null
                        && level.getEntitiesOfClass(LivingEntity.class, new AABB(surface)).isEmpty()) {
                    level.setBlockAndUpdate(surface, Blocks.FROSTED_ICE.defaultBlockState());
                    LingeringGround.place(level, surface, Blocks.WATER.defaultBlockState(), ticks);
                }
            }
        }
    }

    /** The surface of the water column at {@code column} — a source with air above — or {@code null}. */
    @Nullable
    private static BlockPos waterSurface(ServerLevel level, BlockPos column) {
        // Checks from one above the feet down to two below, top first, so the highest qualifying
        // surface wins.
        for (int lift = 1; lift >= -2; lift--) {
            BlockPos pos = column.above(lift);
            // Only a source block with air above freezes; flowing water is left alone.
            if (level.getBlockState(pos).is(Blocks.WATER)
                    && level.getFluidState(pos).isSource() && level.isEmptyBlock(pos.above())) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Glaze: lays slick ground within {@code radius} around the struck for
     * {@code effect_seconds}.
     */
    static void glaze(AccordHit hit, LivingEntity target) {
        if (!hit.isFoe(target)) {
            return;
        }
        float radius = hit.radius("radius", 3.0f);
        // The radius is widened by the page, and the duration is flat.
        LingeringGround.slick(hit.level(), target.position(), radius,
                hit.flatTicks("effect_seconds", 6.0f),
                hit.ctx().caster());
        hit.level().sendParticles(ParticleTypes.SNOWFLAKE,
                target.getX(), target.getY() + 0.1, target.getZ(),
                Strikes.silent(hit.page()) ? 4 : 24, radius / 2.0f, 0.05, radius / 2.0f, 0.01);
    }

    /** Oblivion: the struck is teleported to a scattered spot nearby. */
    static void oblivion(AccordHit hit, LivingEntity target) {
        if (!hit.isFoe(target)) {
            return;
        }
        // The puff comes before the teleport, so it marks the spot left behind.
        hit.puff(target, ParticleTypes.PORTAL, 20);
        // The scatter distance is scaled by power. The default 8 at power 1.5 gives 12.
        ScatterTeleport.scatter(hit.level(), target, hit.param("scatter", 8.0f) * hit.power());
    }
}
