/*
 * Runs a player's exhale on the server. cast performs one exhale and may schedule an echo. exhale
 * resolves the action, chooses the firing directions (page fan copies, the splitter's three-way
 * spread or the plain look vector), and builds one CastContext per direction. fire dispatches each
 * context by form: it spawns smoke entities, runs a pulse, hands page forms to PageForms or traces
 * a beam here. One exhale sound follows unless the spell is silent.
 */
package net.norralix.quasium.magic;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;
import net.norralix.quasium.entity.SmokeCastEntity;
import net.norralix.quasium.entity.SmokeRingEntity;
import net.norralix.quasium.magic.page.PageConfig;
import net.norralix.quasium.magic.page.PageForms;
import net.norralix.quasium.magic.page.PageMath;
import net.norralix.quasium.magic.page.form.PageEcho;
import net.norralix.quasium.magic.page.form.Quiet;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Performs an exhale server-side.
 */
public final class SpellCaster {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Yaw offset between the three splitter casts, in degrees.
     */
    private static final float SPLIT_SPREAD_DEGREES = 15.0F;
    /**
     * How far around the first beam target's box the resonator searches, in blocks.
     */
    private static final double RESONATOR_REACH = 6.0;
    /**
     * Entity boxes grow by this much before the beam segment is clipped against them, so near
     * misses still count.
     */
    private static final double BEAM_MARGIN = 0.3;

    private SpellCaster() {}

    public static void cast(ServerPlayer caster, ResourceLocation spellId, Spell spell, float power) {
        cast(caster, spellId, spell, power, null);
    }

    /** Exhales once and schedules an echo when the spell asks for one. */
    public static void cast(ServerPlayer caster, ResourceLocation spellId, Spell spell, float power,
                            @Nullable FocusUpgrade upgrade) {
        exhale(caster, spellId, spell, power, upgrade);
        // The echo is scheduled after the first exhale and gets the same power and upgrade.
        if (spell.param("echo", 0.0F) > 0.0F) PageEcho.schedule(caster, spellId, spell, power, upgrade);
    }

    /**
     * One exhale, without scheduling any echo.
     */
    public static void exhale(ServerPlayer caster, ResourceLocation spellId, Spell spell, float power,
                              @Nullable FocusUpgrade upgrade) {
        SpellAction action = SpellActions.get(spell.action());
        if (action == null) {
            LOGGER.warn("Spell {} points to unknown action {}", spellId, spell.action());
            return;
        }

        Vec3 look = caster.getLookAngle();
        // Pulses and rings ignore the splitter; every other form can be split.
        boolean split = upgrade == FocusUpgrade.SPLITTER
                && spell.form() != SpellForm.PULSE && spell.form() != SpellForm.RING;

        // A page may ask for more than one projectile.
        int copies = Math.round(spell.param("copies", 0.0F));
        // Fan copies take priority, so a page with copies fires its fan even when a splitter is
        // fitted.
        if (copies > 0) {
            // Each copy fires at reduced power along its own fan angle.
            float copyPower = power * PageConfig.FAN_COPY_POWER_PCT.getAsInt() / 100.0F;
            // The loop is inclusive, so copies = 2 fires three projectiles (i = 0, 1, 2). For
            // example, power 1.0 with a 60% setting gives 0.6 per shot.
            for (int i = 0; i <= copies; i++) {
                float angle = PageMath.fanAngle(i, copies, PageConfig.FAN_SPREAD_DEGREES.getAsInt());
                Vec3 direction = look.yRot((float) Math.toRadians(angle));
                fire(new CastContext(caster.serverLevel(), caster, spellId, spell, copyPower, null, upgrade, direction), action);
            }
        } else if (split) {
            // The splitter fires three casts side by side, each at a reduced power.
            float splitPower = power
                    * Math.min(100, Perk.focusBonus(caster, Config.UPGRADE_SPLITTER_POWER_PCT.getAsInt())) / 100.0F;
            // Rotating about the vertical axis gives yaws of -15, 0 and +15 degrees. The
            // perk-boosted percent is capped at 100, so each split cast is never stronger than a
            // single cast.
            for (int side = -1; side <= 1; side++) {
                Vec3 direction = look.yRot((float) Math.toRadians(side * SPLIT_SPREAD_DEGREES));
                fire(new CastContext(caster.serverLevel(), caster, spellId, spell, splitPower, null, upgrade, direction), action);
            }
        } else {
            fire(new CastContext(caster.serverLevel(), caster, spellId, spell, power, null, upgrade, look), action);
        }

        // A silent page whispers: everything still lands, only the sound goes.
        if (spell.param("silent", 0.0F) > 0.0F) return;
        // Plays once per exhale, however many copies fired. The pitch is randomised between 0.95
        // and 1.05, and a null player means everyone nearby hears it, the caster included.
        caster.level().playSound(null, caster.blockPosition(), exhaleSound(spell.form()).value(),
                SoundSource.PLAYERS, 0.9F, 0.95F + caster.getRandom().nextFloat() * 0.1F);
    }

    private static void fire(CastContext ctx, SpellAction action) {
        ServerLevel level = ctx.level();
        switch (ctx.spell().form()) {
            case BEAM -> beam(ctx, action);
            case CONE -> level.addFreshEntity(SmokeCastEntity.cone(ctx));
            case CLOUD -> level.addFreshEntity(SmokeCastEntity.cloud(ctx));
            case RING -> level.addFreshEntity(SmokeRingEntity.fromSpell(ctx));
            // The pulse is centred on the caster's current position, with a radius of 16 by the
            // shown fallback.
            case PULSE -> action.pulse(ctx, ctx.caster().position(), ctx.param("radius", 16.0F));
            default -> {
                // Everything else is a page form.
                if (!PageForms.launch(ctx, action))
                    LOGGER.warn("Spell {} has form {} without a launcher", ctx.spellId(), ctx.spell().form());
            }
        }
    }

    private static Holder<SoundEvent> exhaleSound(SpellForm form) {
        return switch (form) {
            case BEAM -> ModSoundEvents.CAST_EXHALE_BEAM;
            case CLOUD -> ModSoundEvents.CAST_EXHALE_CLOUD;
            case RING -> ModSoundEvents.RING_RELEASE;
            // Every other form uses the cone sound.
            default -> ModSoundEvents.CAST_EXHALE_CONE;
        };
    }

    private static void beam(CastContext ctx, SpellAction action) {
        ServerPlayer caster = ctx.caster();
        ServerLevel level = ctx.level();
        Vec3 from = caster.getEyePosition();
        Vec3 to = from.add(ctx.direction().scale(ctx.param("range", 24.0F)));

        // Only collision shapes stop the beam and fluids are ignored. end becomes the block hit
        // point, or the full-range point on a miss.
        BlockHitResult blockHit = level.clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? to : blockHit.getLocation();

        // A ring lens on the beam's path scales its power.
        if (SmokeRingEntity.lensOnSegment(level, caster, from, end)) {
            // The lens test uses the clipped segment, so a ring behind a wall does not count. The
            // scaled context then applies to every hit below.
            ctx = ctx.withPower(ctx.power() * Config.RING_LENS_POWER_PCT.getAsInt() / 100.0F);
        }

        // pierce 0 allows one entity hit; pierce 2 allows three.
        int limit = 1 + Math.round(ctx.param("pierce", 0.0F));
        List<EntityHitResult> hits = beamHits(level, caster, from, end, limit);
        for (EntityHitResult hit : hits) {
            action.hitEntity(ctx, (LivingEntity) hit.getEntity());
        }
        // Resonator: the first entity hit relays the spell to its nearest neighbour.
        if (!hits.isEmpty() && ctx.upgrade() == FocusUpgrade.RESONATOR) {
            // Only the first target relays, at the power already adjusted by any lens.
            resonate(ctx, action, (LivingEntity) hits.getFirst().getEntity());
        }

        // Reaching the cap means an entity stopped the beam before any wall, so no block is
        // struck. With fewer hits, a struck block's adjacent cell on the hit face receives
        // impactBlock.
        if (hits.size() == limit) {
            // The beam's energy is spent; the visible trail stops there too.
            end = hits.getLast().getLocation();
        } else if (blockHit.getType() == HitResult.Type.BLOCK) {
            action.impactBlock(ctx, blockHit.getBlockPos().relative(blockHit.getDirection()));
        }
        trail(ctx, from, end);
    }

    /** Entities the beam actually passes through, nearest first, capped at {@code limit}. */
    private static List<EntityHitResult> beamHits(ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 end, int limit) {
        List<EntityHitResult> hits = new ArrayList<>();
        // getEntities excludes the caster. The query box is the segment's bounds plus one block,
        // and each candidate's box, grown by BEAM_MARGIN, must actually intersect the segment. The
        // clip point is where the beam enters that box.
        for (Entity target : level.getEntities(caster, new AABB(from, end).inflate(1.0),
                candidate -> candidate instanceof LivingEntity living
                        && living.isAlive() && !candidate.isSpectator())) {
            target.getBoundingBox().inflate(BEAM_MARGIN).clip(from, end)
                    .ifPresent(at -> hits.add(new EntityHitResult(target, at)));
        }
        // Sorting entry points by squared distance from the eye orders hits along the beam. limit
        // then drops everything past the pierce cap.
        return hits.stream()
                .sorted(Comparator.comparingDouble(hit -> hit.getLocation().distanceToSqr(from)))
                .limit(limit)
                .toList();
    }

    /** Forks the spell to the nearest other living entity around the first one hit. */
    private static void resonate(CastContext ctx, SpellAction action, LivingEntity first) {
        // Candidates must be alive, not spectating, and neither the caster nor the first target.
        // min picks the one nearest the first target, and nothing happens if there is none.
        ctx.level().getEntitiesOfClass(LivingEntity.class, first.getBoundingBox().inflate(RESONATOR_REACH),
                        other -> other != first && other.isAlive() && !ctx.isCaster(other) && !other.isSpectator())
                .stream()
                .min(Comparator.comparingDouble(other -> other.distanceToSqr(first)))
                .ifPresent(second -> {
                    // The boosted percent is capped at 100: at power 1.0 and 50%, the neighbour
                    // receives a 0.5-power hit.
                    int pct = Math.min(100, Perk.focusBonus(ctx.caster(), Config.UPGRADE_RESONATOR_POWER_PCT.getAsInt()));
                    action.hitEntity(ctx.withPower(ctx.power() * pct / 100.0F), second);
                    trail(ctx, first.getEyePosition(), second.getEyePosition());
                });
    }

    private static void trail(CastContext ctx, Vec3 from, Vec3 end) {
        Vec3 step = end.subtract(from);
        // Two points per block of length, with at least one: a 10-block beam yields 20 points.
        int points = Math.max(1, (int) (step.length() * 2));
        // Quiet casts draw only every n-th trail point.
        int stride = Quiet.stride(Quiet.of(ctx));
        // Starting at 1 skips the origin. With stride 1 the last point is exactly end; a larger
        // stride may stop short of it.
        for (int i = 1; i <= points; i += stride) {
            Vec3 point = from.add(step.scale((double) i / points));
            // Each point sits 0.1 below the segment with a small random spread.
            ctx.level().sendParticles(ModParticles.noteSmoke(ctx.spell().color()),
                    point.x, point.y - 0.1, point.z, 1, 0.03, 0.03, 0.03, 0.0);
        }
    }

}
