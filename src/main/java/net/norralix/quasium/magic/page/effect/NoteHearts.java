/*
 * Builds the table of twelve named Hearts that page hits dispatch to. Four come from WorldHearts,
 * and eight are private methods wrapped by onEntity so that they act only when an entity is hit.
 * Each method reads tunable values from the PageHit with a default, often scales them by
 * hit.power(), applies vanilla or HeartRegistry effects and ends with a particle puff through
 * Strikes. Several of them feed the statuses in HeartStatuses, such as CALMED, ROOTED and
 * blindness, whose per-tick logic keeps the control going.
 */
package net.norralix.quasium.magic.page.effect;

import java.util.Comparator;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.magic.page.HeartBehavior;
import net.norralix.quasium.magic.page.PageHit;

/**
 * The twelve note Hearts, keyed by name.
 */
public final class NoteHearts {

	/**
	 * Each absorption amplifier level gives 4 health points, so this converts the point total into
	 * a level.
	 */
	private static final float ABSORPTION_PER_LEVEL = 4.0F;

	private NoteHearts() {
	}

	/**
	 * Each call builds new behavior instances in an immutable map; Map.ofEntries throws on
	 * duplicate keys, so every new name must be unique.
	 */
	public static Map<String, HeartBehavior> all() {
		return Map.ofEntries(
				Map.entry("gust", new WorldHearts.Gust()),
				Map.entry("clarity", onEntity(NoteHearts::clarity)),
				Map.entry("blast", new WorldHearts.Blast()),
				Map.entry("whisper", new WorldHearts.Whisper()),
				Map.entry("sticky", onEntity(NoteHearts::sticky)),
				Map.entry("growth", new WorldHearts.Growth()),
				Map.entry("calm", onEntity(NoteHearts::calm)),
				Map.entry("dissolve", onEntity(NoteHearts::dissolve)),
				Map.entry("shackles", onEntity(NoteHearts::shackles)),
				Map.entry("carapace", onEntity(NoteHearts::carapace)),
				Map.entry("blind", onEntity(NoteHearts::blind)),
				Map.entry("decay", onEntity(NoteHearts::decay))
		);
	}

	/**
	 * Only hitEntity is overridden, so the wrapped function runs for entity hits alone.
	 */
	private static HeartBehavior onEntity(BiConsumer<PageHit, LivingEntity> effect) {
		return new HeartBehavior() {
			@Override
			public void hitEntity(PageHit hit, LivingEntity target) {
				effect.accept(hit, target);
			}
		};
	}

	/**
	 * Makes a non-ally glow; cleanses an ally of its longest-running harmful effects.
	 */
	private static void clarity(PageHit hit, LivingEntity target) {
		// Any target that is not an ally, neutral ones included, is made to glow instead of
		// cleansed.
		if (!hit.isAlly(target)) {
			target.addEffect(new MobEffectInstance(MobEffects.GLOWING, hit.ticks("glow_seconds", 10.0F), 0));
			return;
		}
		// The count is floored and then clamped: cleanse 1.0 at power 2.5 gives 2, and at power
		// 0.4 gives 0, raised to 1.
		int cleansed = Math.max(1, (int) (hit.param("cleanse", 1.0F) * hit.power()));
		// toList() collects the effects before removal, so the active-effect collection is not
		// modified while it is being streamed; the longest remaining durations go first.
		target.getActiveEffects().stream()
				.filter(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
				.sorted(Comparator.comparingInt(MobEffectInstance::getDuration).reversed())
				.limit(cleansed)
				.map(MobEffectInstance::getEffect)
				.toList()
				.forEach(target::removeEffect);
		Strikes.puff(hit.level(), hit.page(), target, ParticleTypes.END_ROD, 6);
	}

	/**
	 * Slows the target and takes away its jump.
	 */
	private static void sticky(PageHit hit, LivingEntity target) {
		int ticks = hit.ticks("effect_seconds", 4.0F);
		// slow_level counts from 1 but the amplifier counts from 0, so the default 2 gives
		// amplifier 1 (Slowness II).
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks,
				Math.round(hit.param("slow_level", 2.0F)) - 1));
		target.addEffect(new MobEffectInstance(HeartRegistry.STICKY, ticks, 0));
		Strikes.puff(hit.level(), hit.page(), target, ParticleTypes.FALLING_HONEY, 8);
	}

	/**
	 * Drops a mob's target and calms it.
	 */
	private static void calm(PageHit hit, LivingEntity target) {
		// Drops the target at once; CALMED then keeps dropping it every 10 ticks and blocks new
		// targets through blocksTarget.
		if (target instanceof Mob mob) {
			Strikes.forgetTarget(mob);
		}
		target.addEffect(new MobEffectInstance(HeartRegistry.CALMED,
				Strikes.controlTicks(target, hit.ticks("calm_seconds", 6.0F)), 0));
		Strikes.puff(hit.level(), hit.page(), target, ParticleTypes.NOTE, 3);
	}

	/**
	 * Strips armor points from the target for a while.
	 */
	private static void dissolve(PageHit hit, LivingEntity target) {
		// With armor 4 at power 0.1 this rounds to 0 and nothing is applied; otherwise amplifier
		// armor - 1 removes exactly armor points.
		int armor = Math.round(hit.param("armor", 4.0F) * hit.power());
		if (armor <= 0) {
			return;
		}
		target.addEffect(new MobEffectInstance(HeartRegistry.DISSOLVED, hit.flatTicks("effect_seconds", 8.0F), armor - 1));
		Strikes.puff(hit.level(), hit.page(), target, ParticleTypes.FALLING_WATER, 10);
	}

	/**
	 * Roots the target in place.
	 */
	private static void shackles(PageHit hit, LivingEntity target) {
		int ticks = Strikes.controlTicks(target, hit.ticks("root_seconds", 3.0F), hit.param("player_multiplier", 0.5F));
		target.addEffect(new MobEffectInstance(HeartRegistry.ROOTED, ticks, 0));
		// Stops pathing right away; the ROOTED tick keeps stopping it on the server afterwards.
		if (target instanceof Mob mob) {
			mob.getNavigation().stop();
		}
		Strikes.puff(hit.level(), hit.page(), target, ParticleTypes.CRIT, 10);
	}

	/**
	 * Grants absorption scaled by power.
	 */
	private static void carapace(PageHit hit, LivingEntity target) {
		// The default 4 at power 1 gives level 1, i.e. amplifier 0 and 4 points; at power 2.5 the
		// value 2.5 rounds to 3, i.e. amplifier 2.
		int level = Math.round(hit.param("absorption", 4.0F) * hit.power() / ABSORPTION_PER_LEVEL);
		if (level <= 0) {
			return;
		}
		target.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, hit.flatTicks("effect_seconds", 20.0F), level - 1));
		Strikes.puff(hit.level(), hit.page(), target, ParticleTypes.WAX_ON, 8);
	}

	/**
	 * Blinds the target and makes a mob drop its target.
	 */
	private static void blind(PageHit hit, LivingEntity target) {
		// After blindness is applied, blocksTarget keeps this mob from picking a new target beyond
		// fog sight.
		target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, hit.ticks("blind_seconds", 3.0F), 0));
		if (target instanceof Mob mob) {
			Strikes.forgetTarget(mob);
		}
		Strikes.puff(hit.level(), hit.page(), target, ParticleTypes.SQUID_INK, 6);
	}

	/**
	 * Weakens the target and wears down its armor.
	 */
	private static void decay(PageHit hit, LivingEntity target) {
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, hit.ticks("weakness_seconds", 8.0F), 0));
		// Durability taken from each armor piece, e.g. 10 at power 1.5 gives 15.
		int wear = Math.round(hit.param("armor_wear", 10.0F) * hit.power());
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack armor = target.getItemBySlot(slot);
			// Every slot is scanned and only armor slots holding a damageable item are worn; empty
			// or unbreakable pieces are skipped.
			if (slot.isArmor() && !armor.isEmpty() && armor.isDamageableItem()) {
				armor.hurtAndBreak(wear, target, slot);
			}
		}
		Strikes.puff(hit.level(), hit.page(), target, ParticleTypes.WHITE_ASH, 12);
	}
}
