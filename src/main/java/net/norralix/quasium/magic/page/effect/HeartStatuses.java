package net.norralix.quasium.magic.page.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.page.PageConfig;

/**
 * The control statuses Accords inflict.
 */
final class HeartStatuses {

	/**
	 * Used with -1.0, this multiplies the final attribute value by 0.
	 */
	private static final AttributeModifier.Operation TOTAL = AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;

	/**
	 * This multiplies the horizontal motion of a grounded target every tick. It is above 1 so it
	 * restores speed that friction took that tick.
	 */
	private static final double ICE_GLIDE = 1.6333333333333333;

	/**
	 * 0.216 / 0.98^3 - 1 = 0.216 / 0.941192 - 1 ≈ -0.77, so movement speed ends up multiplied by
	 * about 0.23.
	 */
	private static final double ICE_GRIP = 0.216 / Math.pow(0.98, 3.0) - 1.0;

	private HeartStatuses() {
	}

	/**
	 * Locks a target in place. Grounded roots lock only horizontal movement; amber also freezes it mid-air via the
	 * per-tick freeze below.
	 */
	static final class Rooted extends MobEffect {

		private final boolean holdsInAir;

		Rooted(String name, int color, boolean holdsInAir) {
			super(MobEffectCategory.HARMFUL, color);
			this.holdsInAir = holdsInAir;
			// Movement, flight and jump are each multiplied to zero. Motion from other sources is
			// cancelled by the per-tick reset below.
			addAttributeModifier(Attributes.MOVEMENT_SPEED, HeartRegistry.id(name + "_speed"), -1.0, TOTAL);
			addAttributeModifier(Attributes.FLYING_SPEED, HeartRegistry.id(name + "_flight"), -1.0, TOTAL);
			addAttributeModifier(Attributes.JUMP_STRENGTH, HeartRegistry.id(name + "_jump"), -1.0, TOTAL);
		}

		/**
		 * This runs every tick because any gap would let knockback or other pushes move the target
		 * for a tick.
		 */
		@Override
		public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
			return true;
		}

		@Override
		public boolean applyEffectTick(LivingEntity entity, int amplifier) {
			Vec3 motion = entity.getDeltaMovement();
			// Plain roots keep vertical motion, so a rooted target still falls. Amber also zeroes
			// y and hangs the target in place.
			entity.setDeltaMovement(0.0, holdsInAir ? 0.0 : motion.y, 0.0);
			if (entity instanceof Mob mob && !mob.level().isClientSide) {
				mob.getNavigation().stop();
			}
			return true;
		}
	}

	/**
	 * Keeps a mob from holding a target: every 10 ticks any current target is dropped.
	 */
	static final class Calm extends MobEffect {

		Calm() {
			super(MobEffectCategory.HARMFUL, 0x99BBFF);
		}

		@Override
		public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
			// About twice a second, a mob that re-acquired a target loses it again.
			return duration % 10 == 0;
		}

		@Override
		public boolean applyEffectTick(LivingEntity entity, int amplifier) {
			if (entity instanceof Mob mob && !mob.level().isClientSide) {
				Strikes.forgetTarget(mob);
			}
			return true;
		}
	}

	/**
	 * An ice-like footing: while on the ground a target has little grip but keeps its horizontal momentum.
	 */
	static final class Slippery extends MobEffect {

		Slippery() {
			super(MobEffectCategory.HARMFUL, 0xB0E0E0);
			addAttributeModifier(Attributes.MOVEMENT_SPEED, HeartRegistry.id("slippery_grip"), ICE_GRIP, TOTAL);
		}

		@Override
		public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
			return true;
		}

		@Override
		public boolean applyEffectTick(LivingEntity entity, int amplifier) {
			// Airborne targets are left alone, so jumps and falls keep normal air control.
			if (!entity.onGround()) {
				return true;
			}
			// Put most of the horizontal speed back so the target glides instead of stopping.
			Vec3 motion = entity.getDeltaMovement();
			entity.setDeltaMovement(motion.x * ICE_GLIDE, motion.y, motion.z * ICE_GLIDE);
			return true;
		}
	}

	/**
	 * Burning caramel: during the first ticks of each second the target is set alight and the caramel spreads; a wet
	 * target also sputters flame and takes fire damage.
	 */
	static final class Caramel extends MobEffect {

		private static final int CARAMEL_FLARE_TICKS = 5;

		Caramel() {
			super(MobEffectCategory.HARMFUL, 0xE08A30);
		}

		@Override
		public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
			// This fires every 5 ticks, and the check against tickCount % 20 below lets exactly
			// one of those land in each 20-tick window. Ignition and spreading therefore happen
			// once per second, while the wet particles show every 5 ticks.
			return duration % CARAMEL_FLARE_TICKS == 0;
		}

		@Override
		public boolean applyEffectTick(LivingEntity entity, int amplifier) {
			// This runs on the server only. Fire-immune targets get no particles, fire or
			// spreading.
			if (!(entity.level() instanceof ServerLevel level) || entity.fireImmune()) {
				return true;
			}
			boolean wet = entity.isInWaterRainOrBubble();
			if (wet) {
				level.sendParticles(ParticleTypes.FLAME, entity.getX(), entity.getY(0.6), entity.getZ(), 6,
						entity.getBbWidth() / 2.0F, entity.getBbHeight() / 3.0F, entity.getBbWidth() / 2.0F, 0.01);
				level.sendParticles(ParticleTypes.FALLING_HONEY, entity.getX(), entity.getY(0.8), entity.getZ(),
						2, 0.2, 0.2, 0.2, 0.0);
			}
			if (entity.tickCount % 20 >= CARAMEL_FLARE_TICKS) {
				return true;
			}
			if (wet) {
				// A wet target takes 1 extra fire damage on each flare, on top of being ignited.
				entity.hurt(entity.damageSources().onFire(), 1.0F);
			}
			// 20 ticks of fire lasts until the next flare a second later, so the burn continues
			// without a gap while the effect lasts.
			entity.igniteForTicks(20);
			FireAccords.spreadCaramel(entity);
			return true;
		}
	}

	/**
	 * Clouds a mob's sight: every 10 ticks a target beyond the configured fog sight range is forgotten.
	 */
	static final class Fog extends MobEffect {

		Fog() {
			super(MobEffectCategory.HARMFUL, 0xA0A0A0);
		}

		@Override
		public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
			return duration % 10 == 0;
		}

		@Override
		public boolean applyEffectTick(LivingEntity entity, int amplifier) {
			if (entity instanceof Mob mob && !mob.level().isClientSide) {
				LivingEntity target = mob.getTarget();
				if (target != null && !seesThroughFog(mob, target)) {
					Strikes.forgetTarget(mob);
				}
			}
			return true;
		}
	}

	/**
	 * Whether a fogged mob can still resolve a target: true within the configured sight range.
	 */
	static boolean seesThroughFog(LivingEntity looker, LivingEntity target) {
		// Squared distances are compared, so no square root is needed.
		double sight = PageConfig.FOG_SIGHT.get();
		return looker.distanceToSqr(target) <= sight * sight;
	}

	/**
	 * Whether this entity is kept from taking that one as its target. Players are never blocked; calmed mobs always
	 * are; fogged or blinded mobs are when the target lies beyond fog sight.
	 */
	static boolean blocksTarget(LivingEntity mob, LivingEntity target) {
		if (mob instanceof Player) {
			return false;
		}
		// Calm blocks every target regardless of distance.
		if (mob.hasEffect(HeartRegistry.CALMED)) {
			return true;
		}
		// Vanilla blindness counts as clouded too, so blinded mobs also lose distant targets.
		boolean clouded = mob.hasEffect(HeartRegistry.FOGGED) || mob.hasEffect(MobEffects.BLINDNESS);
		return clouded && !seesThroughFog(mob, target);
	}
}
