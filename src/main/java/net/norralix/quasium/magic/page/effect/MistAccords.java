package net.norralix.quasium.magic.page.effect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Mist accords: healing for allies, confusion and fog for foes.
 */
final class MistAccords {

	private MistAccords() {
	}

	/**
	 * Gives regeneration to allies around the target.
	 */
	static void balm(AccordHit hit, LivingEntity target) {
		int ticks = hit.ticks("regen_seconds", 4.0F);
		for (LivingEntity ally : Strikes.around(hit.level(), target.position(), hit.radius("radius", 4.0F), hit::isAlly)) {
			ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, ticks, 0));
			hit.puff(ally, ParticleTypes.HEART, 2);
		}
	}

	/**
	 * Gives a foe nausea and hunger.
	 */
	static void ferment(AccordHit hit, LivingEntity target) {
		// This does nothing unless the directly hit target is a foe.
		if (!hit.isFoe(target)) {
			return;
		}
		int ticks = hit.ticks("effect_seconds", 6.0F);
		target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, ticks, 0));
		target.addEffect(new MobEffectInstance(MobEffects.HUNGER, ticks, 0));
		hit.puff(target, ParticleTypes.SNEEZE, 10);
	}

	/**
	 * Fogs the foe mobs around the target; those whose target lies beyond fog sight lose it.
	 */
	static void fog(AccordHit hit, LivingEntity target) {
		// A non-foe hit fogs nobody, not even foes standing nearby.
		if (!hit.isFoe(target)) {
			return;
		}
		float radius = hit.radius("radius", 4.0F);
		int ticks = hit.ticks("fog_seconds", 8.0F);
		for (LivingEntity lost : Strikes.around(hit.level(), target.position(), radius, hit::isFoe)) {
			if (lost instanceof Mob mob) {
				mob.addEffect(new MobEffectInstance(HeartRegistry.FOGGED, ticks, 0));
				// The target is dropped right away, because the fog effect itself only checks
				// every 10 ticks.
				if (mob.getTarget() != null && !HeartStatuses.seesThroughFog(mob, mob.getTarget())) {
					Strikes.forgetTarget(mob);
				}
			}
		}
		hit.level().sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, target.getX(), target.getY(0.5), target.getZ(),
				Strikes.silent(hit.page()) ? 4 : 30, radius / 2.0F, 0.6, radius / 2.0F, 0.01);
	}
}
