/*
 * Implements the page hearts that move entities or act on blocks. Gust dashes the caster of a
 * self-cast spell along the cast direction and knocks any other target away from the cast origin.
 * Blast damages and knocks back foes in a ball around a hit entity or block. Whisper reveals ores
 * to the caster. Growth grows plants at hit blocks and, only for a self-cast spell, over an area
 * when pulsed. Radii are multiplied by the page's tops through Strikes.widened.
 */
package net.norralix.quasium.magic.page.effect;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.OreWhisper;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.magic.SproutGrowth;
import net.norralix.quasium.magic.page.HeartBehavior;
import net.norralix.quasium.magic.page.PageHit;
import net.norralix.quasium.magic.page.PageTarget;
import net.norralix.quasium.magic.page.PageTargets;

/**
 * World and movement hearts: ones that move things (Gust, Blast) and ones that act on the ground
 * (Whisper, Growth).
 */
final class WorldHearts {
    /**
     * Knockback strength per unit of push: the default push of 3 at power 1 gives a knockback of
     * 0.6.
     */
    private static final double PUSH_PER_BLOCK = 0.2;
    /**
     * Added speed per unit of push: a push of 3 at power 1 adds 0.9 along the cast direction, plus
     * DASH_LIFT upward.
     */
    private static final double DASH_PER_BLOCK = 0.3;
    private static final double DASH_LIFT = 0.2;
    /**
     * Vertical reach of the Growth pulse: blocks from two below to two above the centre block are
     * scanned.
     */
    private static final int GROWTH_HEIGHT = 2;

    private WorldHearts() {
    }

    /** Whether the page's spell is cast on the caster itself. */
    private static boolean onSelf(PageHit hit) {
        return hit.page().spell().form() == SpellForm.SELF;
    }

    static final class Gust implements HeartBehavior {
        @Override
        public void hitEntity(PageHit hit, LivingEntity target) {
            float push = hit.param("push", 3.0f) * hit.power();
            // Only the caster of a self-cast spell dashes; any other target, even on a self-cast,
            // is knocked back instead.
            if (onSelf(hit) && hit.ctx().isCaster(target)) {
                Vec3 dash = hit.ctx().direction().normalize().scale(push * DASH_PER_BLOCK).add(0, DASH_LIFT, 0);
                target.setDeltaMovement(target.getDeltaMovement().add(dash));
                target.hurtMarked = true; // setDeltaMovement only reaches the client this way
                // Clears the fall distance built up before the dash so it does not count toward
                // fall damage on landing.
                target.resetFallDistance();
            } else {
                // Strikes.push knocks the target away from the carrier, else the caster, else the
                // world origin.
                Strikes.push(target, Strikes.origin(hit.ctx()), push * PUSH_PER_BLOCK);
            }
            Strikes.puff(hit.level(), hit.page(), target, ParticleTypes.CLOUD, 10);
        }
    }

    static final class Blast implements HeartBehavior {
        @Override
        public void hitEntity(PageHit hit, LivingEntity target) {
            // Centre on the target's middle so the burst always reaches it.
            burst(hit, target.position().add(0, target.getBbHeight() / 2.0f, 0));
        }

        @Override
        public void hitBlock(PageHit hit, BlockPos pos) {
            burst(hit, Vec3.atCenterOf(pos));
        }

        private static void burst(PageHit hit, Vec3 center) {
            // The default radius of 2 under tops whose stacked scale is 1.5 becomes 3.
            float radius = hit.param("radius", 2.0f) * Strikes.widened(hit.page(), "radius");
            float damage = hit.param("damage", 4.0f);
            float knockback = hit.param("knockback", 1.2f);
            for (LivingEntity victim : Strikes.around(hit.level(), center, radius,
                entity -> PageTargets.accepts(PageTarget.FOE, hit.ctx().caster(), entity))) {
                // Damage and knockback come straight from the params and are not multiplied by
                // hit.power().
                hit.damage(victim, damage);
                Strikes.push(victim, center, knockback);
            }
            hit.level().sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 1, 0, 0, 0, 0);
            if (Strikes.silent(hit.page())) {
                return; // the effect stands — only the sound is skipped
            }
            hit.level().playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.6f, 1.5f);
        }
    }

    static final class Whisper implements HeartBehavior {
        @Override
        public void hitBlock(PageHit hit, BlockPos pos) {
            reveal(hit, Vec3.atCenterOf(pos));
        }

        @Override
        public void pulse(PageHit hit, Vec3 center, float radius) {
            reveal(hit, center);
        }

        private static void reveal(PageHit hit, net.minecraft.world.phys.Vec3 center) {
            if (hit.ctx().caster() == null) {
                return; // no caster to reveal the ores to
            }
            // Rounded to whole blocks, so a widened radius of 16.4 reveals within 16.
            int radius = Math.round(hit.param("radius", 16.0f) * Strikes.widened(hit.page(), "radius"));
            OreWhisper.reveal(hit.level(), hit.ctx().caster(), center, radius, hit.ticks("glow_seconds", 10.0f));
        }
    }

    static final class Growth implements HeartBehavior {
        @Override
        public boolean usesBlocks() {
            return true;
        }

        @Override
        public void hitBlock(PageHit hit, BlockPos pos) {
            // Both chances scale with power, so power 2 turns the default crop chance of 0.3 into
            // 0.6.
            SproutGrowth.grow(hit.level(), pos,
                hit.param("crop_chance", 0.3f) * hit.power(),
                hit.param("sapling_chance", 0.1f) * hit.power());
        }

        @Override
        public void pulse(PageHit hit, Vec3 center, float radius) {
            if (!onSelf(hit)) {
                return; // only a self-cast growth pulses over an area
            }
            BlockPos origin = BlockPos.containing(center);
            // A radius of 2.4 gives a reach of 2, and the scan box becomes 5 by 5 by 5 blocks.
            int reach = Math.round(radius);
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-reach, -GROWTH_HEIGHT, -reach),
                origin.offset(reach, GROWTH_HEIGHT, reach))) {
                // The distance includes height, so the kept blocks form a ball clipped to the box:
                // at reach 2, an offset of (2, 0, 1) gives 5 > 4 and is skipped.
                if (pos.distSqr(origin) <= (double) reach * reach) {
                    // betweenClosed reuses one mutable position while iterating, so each position
                    // is copied before it is handed on.
                    hitBlock(hit, pos.immutable());
                }
            }
        }
    }
}
