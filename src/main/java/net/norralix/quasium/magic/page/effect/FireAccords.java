package net.norralix.quasium.magic.page.effect;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.norralix.quasium.magic.page.HeartBehavior;
import net.norralix.quasium.magic.page.HeartEffects;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PageEffect;
import net.norralix.quasium.magic.page.PageHit;

/**
 * The builtin Fire Accords — Caramel, Steam, Magma, Smolder.
 */
final class FireAccords {

    /**
     * One id names both the catalogue effect and its behaviour.
     */
    private static final String HEAT = "heat";

    private FireAccords() {}

    /**
     * Caramel: a foe that isn't fire-immune is caramelized and set alight for
     * {@code burn_seconds}.
     */
    static void caramel(AccordHit hit, LivingEntity target) {
        // A fire-immune foe gets neither the caramel effect nor fire.
        if (!hit.isFoe(target) || target.fireImmune()) {
            return;
        }
        int ticks = hit.ticks("burn_seconds", 4.0f);
        target.addEffect(new MobEffectInstance(HeartRegistry.CARAMELIZED, ticks, 0));
        // The effect and the fire share the same duration.
        target.igniteForTicks(ticks);
        hit.puff(target, ParticleTypes.FALLING_HONEY, 10);
    }

    /**
     * The crust spreading: every burnable body within Caramel's {@code spread_radius}
     * of the burning one is set alight.
     */
    static void spreadCaramel(LivingEntity burning) {
        // There is no strike here, so these are raw catalogue values: no power, no seconds_scale.
        // burn_seconds 4 gives 80 ticks.
        double reach = Accords.param("caramel", "spread_radius", 1.5f);
        int ticks = Math.round(Accords.param("caramel", "burn_seconds", 4.0f) * 20.0f);
        ignite(burning, reach, ticks);
    }

    /**
     * Steam: a scalding burst to the foe and brief blindness.
     */
    static void steam(AccordHit hit, LivingEntity target) {
        if (!hit.isFoe(target)) {
            return;
        }
        // Typed as STEAM_BURN and dealt at the strike's power.
        hit.damage(target, hit.param("damage", 2.0f), HeartRegistry.STEAM_BURN);
        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,
                hit.ticks("blind_seconds", 1.0f), 0));
        hit.puff(target, ParticleTypes.CLOUD, 14);
    }

    /**
     * Magma: the Heat's block behaviour on every clear spot within {@code radius} of the
     * foe's feet; any fire it lights is cleared after {@code fire_seconds}.
     */
    static void magma(AccordHit hit, LivingEntity target) {
        if (!hit.isFoe(target)) {
            return;
        }
        PageEffect heat = PageCatalog.get().effect(HEAT);
        HeartBehavior lighter = HeartEffects.get(HEAT);
        // Without the Heat entry or its behaviour, Magma does nothing.
        if (heat == null || lighter == null) {
            return;
        }
        // Heat's block behaviour runs with this strike's context, page and strength.
        PageHit spark = new PageHit(hit.ctx(), hit.page(), heat, hit.strength());
        ServerLevel level = hit.level();
        BlockPos feet = target.blockPosition();
        // A reach of 0 touches only the feet block.
        int reach = Math.round(hit.radius("radius", 1.0f));
        // The fire's lifetime is scaled by power.
        int ticks = hit.ticks("fire_seconds", 4.0f);
        // Only the layer at feet height is touched.
        for (BlockPos pos : BlockPos.betweenClosed(
                feet.offset(-reach, 0, -reach), feet.offset(reach, 0, reach))) {
            // At reach 1 the corners fall out (distance² 2 > 1), leaving a plus of 5 blocks.
            if (pos.distSqr(feet) > (double) reach * reach || !level.isEmptyBlock(pos)) {
                continue; // outside the circle, or not clear
            }
            // betweenClosed reuses one mutable position, so it is copied before being handed on.
            BlockPos ground = pos.immutable();
            lighter.hitBlock(spark, ground);
            // Fire that was lit goes back to air once the time runs out.
            if (level.getBlockState(ground).getBlock() instanceof BaseFireBlock) {
                LingeringGround.place(level, ground, Blocks.AIR.defaultBlockState(), ticks);
            }
        }
    }

    /**
     * Smolder: the foe smoulders ({@link HeartRegistry#SMOLDERING}) for at least its
     * remaining fire time; a target already dying bursts at once.
     */
    static void smolder(AccordHit hit, LivingEntity target) {
        if (!hit.isFoe(target)) {
            return;
        }
        // Smouldering lasts at least as long as the fire already burning.
        int ticks = Math.max(target.getRemainingFireTicks(),
                hit.ticks("burn_seconds", 4.0f));
        target.addEffect(new MobEffectInstance(HeartRegistry.SMOLDERING, ticks, 0));
        hit.puff(target, ParticleTypes.SMOKE, 10);
        // A target already dying when struck bursts right away.
        if (target.isDeadOrDying()) {
            smolderBurst(target);
        }
    }

    /**
     * The smouldering burst: a smouldering, burning body sets everything burnable within
     * Smolder's {@code radius} alight.
     */
    static void smolderBurst(LivingEntity dying) {
        // Both must hold; the smouldering effect alone, or fire alone, sets nothing alight.
        if (!dying.hasEffect(HeartRegistry.SMOLDERING) || !dying.isOnFire()) {
            return;
        }
        // Raw catalogue values, unscaled by power or seconds_scale.
        double radius = Accords.param("smolder", "radius", 3.0f);
        int ticks = Math.round(Accords.param("smolder", "burn_seconds", 4.0f) * 20.0f);
        ignite(dying, radius, ticks);
        if (dying.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.FLAME, dying.getX(), dying.getY(0.5),
                    dying.getZ(), 30, radius / 2.0, 0.4, radius / 2.0, 0.05);
        }
    }

    /** Lights {@code ticks} on every burnable body within {@code radius} of {@code source}, sparing creative and spectator players. */
    private static void ignite(LivingEntity source, double radius, int ticks) {
        // Does nothing off the server.
        if (!(source.level() instanceof ServerLevel level)) {
            return;
        }
        for (LivingEntity near : Strikes.around(level, source.position(), radius, entity ->
                entity != source && !entity.fireImmune()
                        && !(entity instanceof Player player && (player.isCreative() || player.isSpectator())))) {
            near.igniteForTicks(ticks);
        }
    }

}
