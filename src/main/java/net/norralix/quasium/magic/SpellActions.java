/*
 * Maps each spell's action id to a fixed behaviour object, and also tells whether a living entity
 * is hidden by smoke. Casting code looks an action up with get and calls its hooks (hitEntity,
 * hitBlock, cloudTick, pulse) with a CastContext. That context supplies the spell's parameters,
 * power, level and caster. The actions keep no fields, so one shared instance per id serves every
 * cast. hiddenBySmoke links smoke veils and settled clouds back to these ids by checking for the
 * "screen" action.
 */
package net.norralix.quasium.magic;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.entity.SmokeCastEntity;
import net.norralix.quasium.magic.page.PageAction;
import net.norralix.quasium.magic.page.form.SmokeVeilEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves an {@code action} id to its behaviour. Actions are fixed code; spells
 * only parameterise them.
 */
public final class SpellActions {

    /** Ring spells are driven by their ring entities, so their action does nothing itself. */
    private static final SpellAction RING_DRIVEN = new SpellAction() {};

    /**
     * Map.ofEntries builds an unmodifiable map and rejects duplicate keys when the class loads, so
     * each id must appear once. The four ring ids share one RING_DRIVEN instance, which overrides
     * nothing.
     */
    private static final Map<String, SpellAction> ACTIONS = Map.ofEntries(
            Map.entry("frost", new Frost()),
            Map.entry("ember", new Ember()),
            Map.entry("screen", new Screen()),
            Map.entry("sprout", new Sprout()),
            Map.entry("whisper", new Whisper()),
            Map.entry("shield", RING_DRIVEN),
            Map.entry("trap", RING_DRIVEN),
            Map.entry("portal", RING_DRIVEN),
            Map.entry("step", RING_DRIVEN),
            Map.entry("heavy", new Heavy()),
            Map.entry("dream", new Dream()),
            Map.entry("fume", new Fume()),
            Map.entry("delirium", new Delirium()),
            Map.entry("delocalize", new Delocalize()),
            Map.entry("healing", new Healing()),
            Map.entry("page", PageAction.INSTANCE));

    private SpellActions() {}

    /**
     * Returns null for an unknown id; SpellCaster.exhale then logs a warning and casts nothing.
     */
    @Nullable
    public static SpellAction get(String id) {
        return ACTIONS.get(id);
    }

    private static final class Frost implements SpellAction {
        @Override
        public void hitEntity(CastContext ctx, LivingEntity target) {
            // Fire-immune targets and those tagged as taking extra freeze damage get the damage
            // multiplied. With the shown fallbacks, a 2.0 hit becomes 4.0.
            float damage = ctx.param("damage", 2.0F);
            if (target.fireImmune() || target.getType().is(EntityTypeTags.FREEZE_HURTS_EXTRA_TYPES)) {
                damage *= ctx.param("fire_mob_multiplier", 2.0F);
            }
            ctx.damage(target, damage);
            // The amplifier is slow_level minus one, so 3 gives amplifier 2 (Slowness III).
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                    ctx.scaledTicks("slow_seconds", 4.0F), Math.round(ctx.param("slow_level", 3.0F)) - 1));
            if (target.canFreeze()) {
                // Push the frozen counter past the freeze threshold for the configured time.
                int frozen = target.getTicksRequiredToFreeze() + ctx.scaledTicks("freeze_seconds", 3.0F) * 2;
                // Outside powder snow, vanilla thaws the frozen counter by 2 per tick, hence the
                // doubling. If scaledTicks yields 60, the counter lands 120 above the threshold
                // and stays frozen for 60 ticks. Math.max keeps a deeper existing freeze.
                target.setTicksFrozen(Math.max(target.getTicksFrozen(), frozen));
            }
            // Ten snowflakes spread across the target's box, centred at 60% of its height.
            ctx.level().sendParticles(ParticleTypes.SNOWFLAKE, target.getX(), target.getY(0.6), target.getZ(),
                    10, target.getBbWidth() / 2.0F, target.getBbHeight() / 3.0F, target.getBbWidth() / 2.0F, 0.02);
        }
    }

    private static final class Ember implements SpellAction {
        @Override
        public void hitEntity(CastContext ctx, LivingEntity target) {
            ctx.damage(target, ctx.param("damage", 3.0F));
            target.igniteForTicks(ctx.scaledTicks("burn_seconds", 4.0F));
        }

        @Override
        public void hitBlock(CastContext ctx, BlockPos pos) {
            ServerLevel level = ctx.level();
            // Only light a free cell that has no flammable neighbour.
            if (level.isEmptyBlock(pos) && BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
                // Any neighbour that is flammable on the face toward pos aborts placement, so this
                // fire only appears where it cannot spread to an adjacent block.
                for (Direction side : Direction.values()) {
                    BlockPos neighbour = pos.relative(side);
                    if (level.getBlockState(neighbour).isFlammable(level, neighbour, side.getOpposite())) {
                        return;
                    }
                }
                // getState chooses the fire block variant for that position, and setBlockAndUpdate
                // notifies the neighbours.
                level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
            }
        }
    }

    private static final class Screen implements SpellAction {
        @Override
        public void cloudTick(CastContext ctx, Vec3 center, float radius, List<LivingEntity> inside) {
            // The duration is computed once per cloud tick and shared by every entity inside.
            int blindTicks = ctx.scaledTicks("blind_seconds", 2.0F);
            for (LivingEntity entity : inside) {
                // The caster is never blinded; mobs lose their target again on each tick they stay
                // inside.
                if (ctx.isCaster(entity)) continue;
                if (entity instanceof Mob mob) mob.setTarget(null);
                entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, blindTicks, 0));
            }
        }
    }

    private static final class Sprout implements SpellAction {
        @Override
        public boolean usesBlocks() {
            return true;
        }

        @Override
        public void hitBlock(CastContext ctx, BlockPos pos) {
            // Both chances scale linearly with power: at power 2 the shown fallbacks give 0.6 for
            // crops and 0.2 for saplings. SproutGrowth compares a roll in [0,1) against them, so a
            // chance of 1 or more always succeeds.
            SproutGrowth.grow(ctx.level(), pos, ctx.param("crop_chance", 0.3F) * ctx.power(),
                    ctx.param("sapling_chance", 0.1F) * ctx.power());
        }
    }

    private static final class Whisper implements SpellAction {
        @Override
        public void pulse(CastContext ctx, Vec3 center, float radius) {
            // reveal takes the caster, so a cast without one does nothing. The radius is rounded,
            // so 16.4 becomes 16.
            if (ctx.caster() == null) return;
            OreWhisper.reveal(ctx.level(), ctx.caster(), center, Math.round(radius),
                    ctx.scaledTicks("glow_seconds", 10.0F));
        }
    }

    private static final class Heavy implements SpellAction {
        @Override
        public void cloudTick(CastContext ctx, Vec3 center, float radius, List<LivingEntity> inside) {
            int ticks = ctx.scaledTicks("effect_seconds", 2.0F);
            // slow_level 2 gives amplifier 1 (Slowness II). Both effects share one duration and
            // are reapplied every tick an entity stays inside.
            int slowLevel = Math.round(ctx.param("slow_level", 2.0F)) - 1;
            for (LivingEntity entity : inside) {
                if (ctx.isCaster(entity)) continue;
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, slowLevel));
                entity.addEffect(new MobEffectInstance(ModEffects.HEAVY, ticks, 0));
            }
        }
    }

    private static final class Dream implements SpellAction {
        @Override
        public void hitEntity(CastContext ctx, LivingEntity target) {
            if (target instanceof Player player) {
                // Players are not put to sleep: their time since rest resets and they are slowed.
                player.resetStat(Stats.CUSTOM.get(Stats.TIME_SINCE_REST));
                // Vanilla spawns phantoms based on the rest counter reset above. The slow applied
                // here is level I.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                        ctx.scaledTicks("player_seconds", 3.0F), 0));
                // The early return keeps players out of the drowsy, targeting and particle steps
                // below.
                return;
            }
            target.addEffect(new MobEffectInstance(ModEffects.DROWSY,
                    ctx.scaledTicks("sleep_seconds", 8.0F), 0));
            // Clearing the target and stopping navigation halts the mob at once instead of letting
            // it finish its current path.
            if (target instanceof Mob mob) {
                mob.setTarget(null);
                mob.getNavigation().stop();
            }
            ctx.level().sendParticles(ParticleTypes.NOTE, target.getX(), target.getY(1.1), target.getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private static final class Fume implements SpellAction {
        @Override
        public void hitEntity(CastContext ctx, LivingEntity target) {
            target.addEffect(new MobEffectInstance(MobEffects.CONFUSION,
                    ctx.scaledTicks("nausea_seconds", 6.0F), 0));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,
                    ctx.scaledTicks("weakness_seconds", 8.0F), 0));
        }
    }

    private static final class Delirium implements SpellAction {
        @Override
        public void cloudTick(CastContext ctx, Vec3 center, float radius, List<LivingEntity> inside) {
            for (LivingEntity entity : inside) {
                if (ctx.isCaster(entity)) continue;
                // Players get long nausea, and mobs drop their target and glance at a random spot.
                // Living entities that are neither are left alone.
                if (entity instanceof Player) {
                    entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION,
                            ctx.scaledTicks("trip_seconds", 20.0F), 0));
                } else if (entity instanceof Mob mob) {
                    mob.setTarget(null);
                    // The gaussian offsets have a standard deviation of 4 blocks on X and Z, while
                    // the height stays at the mob's eyes. This runs every cloud tick, so the gaze
                    // keeps shifting.
                    mob.getLookControl().setLookAt(
                            mob.getX() + ctx.level().random.nextGaussian() * 4.0,
                            mob.getEyeY(),
                            mob.getZ() + ctx.level().random.nextGaussian() * 4.0);
                }
            }
        }
    }

    private static final class Delocalize implements SpellAction {
        @Override
        public void hitEntity(CastContext ctx, LivingEntity target) {
            // Scatter distance scales with power: with the shown fallback, 12 blocks at power 1
            // and 18 at power 1.5.
            ScatterTeleport.scatter(ctx.level(), target, ctx.param("scatter", 12.0F) * ctx.power());
        }
    }

    private static final class Healing implements SpellAction {
        @Override
        public void cloudTick(CastContext ctx, Vec3 center, float radius, List<LivingEntity> inside) {
            int ticks = ctx.scaledTicks("effect_seconds", 3.0F);
            for (LivingEntity entity : inside) {
                // Unlike the other cloud actions, this one does not skip the caster, so the caster
                // is healed too; only undead are excluded.
                if (entity.getType().is(EntityTypeTags.UNDEAD)) continue;
                entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, ticks, 0));
            }
        }
    }

    /** True while {@code target} is sheltered by a smoke veil or inside a settled "screen" smoke cloud. */
    public static boolean hiddenBySmoke(LivingEntity target) {
        // Client-side levels always answer false.
        if (!(target.level() instanceof ServerLevel server)) return false;
        // A smoke veil hides what it shelters, regardless of any cloud.
        if (SmokeVeilEntity.shelters(target)) return true;
        // Only settled smoke entities within 8 blocks of the target's box are scanned. Each counts
        // only if its spell resolves, through Spells.get (which also covers compiled pages), to
        // the "screen" action.
        for (SmokeCastEntity cloud : server.getEntitiesOfClass(SmokeCastEntity.class,
                target.getBoundingBox().inflate(8.0), SmokeCastEntity::isSettled)) {
            Spell spell = Spells.get(cloud.spellId());
            if (spell == null || !"screen".equals(spell.action())) continue;
            // The check compares squared distances, so a cloud of radius 3 hides a target whose
            // position is at most 3 blocks from the cloud's centre.
            if (cloud.position().distanceToSqr(target.position()) <= cloud.radius() * cloud.radius()) return true;
        }
        return false;
    }

    /** True for players hidden by smoke. */
    public static boolean isPlayerInScreen(LivingEntity target) {
        // The instanceof test short-circuits, so non-players never trigger the entity scan.
        return target instanceof Player && hiddenBySmoke(target);
    }
}
