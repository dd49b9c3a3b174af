/*
 * Turns each move of the fight into effects in the server world: perform maps a SultanFight.Move
 * to one attack method. That method reads its strength from SmokelandsConfig, hurts, drains or
 * pushes the players or entities passed in, and sends particles and sounds. No state is kept here;
 * SultanFight owns all timing, and the boss, target and arena list come in with each call. Every
 * sound goes through one helper that doubles the given volume.
 */
package net.norralix.quasium.smokelands.sultan;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsSounds;
import net.norralix.quasium.smokelands.mob.SmokeEvolution;

/**
 * The arsenal. Each attack is a stateless method over the boss; {@link SultanFight} decides
 * WHEN, this decides WHAT.
 */
public final class SultanAttacks {

	/**
	 * Passed to ModParticles.noteSmoke as the particle of the poison cloud.
	 */
	public static final int CLOUD_COLOR = 0x7a9a5a;

	private static final float RING_SPREAD = 12f;   // degrees between rings in the volley
	/**
	 * Velocity added to each player on every call of pull, horizontally toward the boss.
	 */
	private static final double PULL = 0.07;
	/**
	 * 5 seconds at 20 ticks per second.
	 */
	private static final int CLOUD_TICKS = 20 * 5;
	/**
	 * Distance in blocks from the boss's home at which summoned mobs are placed.
	 */
	private static final double SUMMON_RADIUS = 6;
	/**
	 * Horizontal speed added by blast; a fixed 0.5 is added upward on top of it.
	 */
	private static final double BLAST_PUSH = 1.4;

	private SultanAttacks() {}

	/** One move's worth of work. */
	static void perform(SultanOfSmoke sultan, SultanFight.Move move, ServerPlayer target, List<ServerPlayer> arena) {
		// Assumes a server-side boss; on a client level this cast throws.
		ServerLevel level = (ServerLevel) sultan.level();
		switch (move) {
			case RINGS -> rings(sultan, target);
			case INHALE_START -> sound(sultan, SmokelandsSounds.SULTAN_INHALE.get(), 1f);
			case INHALE_PULSE -> inhale(sultan, arena);
			// Closing puff of 30 large smoke particles at 80% of the boss's height.
			case INHALE_END -> level.sendParticles(ParticleTypes.LARGE_SMOKE,
					sultan.getX(), sultan.getY(0.8), sultan.getZ(), 30, 0.6, 0.4, 0.6, 0.08);
			// The cloud lands where the target stands now, and only arena players can take the
			// first sting.
			case CLOUD -> cloud(sultan, target.position(), arena);
			case SUMMON -> summon(sultan);
			case BURNOUT -> burnout(sultan, arena);
			case BLAST -> blast(sultan, arena);
			case STUN_END -> sound(sultan, SoundEvents.FIRECHARGE_USE, 0.6f);
		}
	}

	// ---------- attacks ----------

	/** A fan of rings aimed at the target, RING_SPREAD degrees apart. */
	public static void rings(SultanOfSmoke sultan, ServerPlayer target) {
		// Rings start at 70% of the boss's height.
		Vec3 mouth = sultan.position().add(0, sultan.getBbHeight() * 0.7, 0);
		// Normalised so that the config speed alone sets how fast the rings fly.
		Vec3 aim = target.getEyePosition().subtract(mouth).normalize();
		int count = SmokelandsConfig.RINGS_PER_VOLLEY.get();
		double speed = SmokelandsConfig.RING_SPEED.get();
		float damage = SmokelandsConfig.RING_DAMAGE.get();
		for (int i = 0; i < count; i++) {
			// Centres the fan on the aim. With 5 rings, (5-1)/2 = 2, so i = 0..4 gives -24, -12,
			// 0, 12, 24 degrees. With 4 rings the yaws are -18, -6, 6, 18, so no ring flies
			// straight at the target.
			float yaw = (i - (count - 1) / 2f) * RING_SPREAD;
			// yRot turns about the vertical axis, so the spread is sideways only and each ring
			// keeps the vertical aim.
			Vec3 dir = aim.yRot(yaw * Mth.DEG_TO_RAD).scale(speed);
			SultanRing.launch(sultan, mouth, dir, damage);
		}
		sound(sultan, SmokelandsSounds.SULTAN_RING.get(), 1f);
	}

	/** Drains lungs and kaif from every player while he inhales. */
	public static void inhale(SultanOfSmoke sultan, List<ServerPlayer> arena) {
		// These "per second" amounts are taken once per call; SultanFight emits INHALE_PULSE every
		// 20 ticks, which makes one call a second.
		int lungs = SmokelandsConfig.INHALE_LUNGS_PER_SECOND.get();
		int drain = SmokelandsConfig.INHALE_KAIF_PER_SECOND.get();
		ServerLevel level = (ServerLevel) sultan.level();
		for (ServerPlayer player : arena) {
			SmokeCasting.drainLungs(player, lungs);
			PlayerKaifData.subtractKaif(player, drain);
			// A trail of smoke from the player toward him.
			Vec3 from = player.getEyePosition();
			Vec3 toward = sultan.position().add(0, sultan.getBbHeight() * 0.6, 0).subtract(from);
			// Six puffs at 1/7 to 6/7 of the way, so none sits on the player's eyes or on the
			// boss.
			for (int i = 1; i <= 6; i++) {
				Vec3 p = from.add(toward.scale(i / 7.0));
				level.sendParticles(ModParticles.noteSmoke(9338790), p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0);
			}
		}
	}

	/** Continuous suction toward the boss. Horizontal only. */
	public static void pull(SultanOfSmoke sultan, List<ServerPlayer> arena) {
		for (ServerPlayer player : arena) {
			// The vertical part is dropped so the pull never lifts or sinks a player.
			Vec3 to = sultan.position().subtract(player.position()).multiply(1, 0, 1);
			// Within 2 blocks horizontally there is no pull; this also avoids normalising a
			// near-zero vector.
			if (to.lengthSqr() < 4) continue; // already close to him
			player.setDeltaMovement(player.getDeltaMovement().add(to.normalize().scale(PULL)));
			// Flags the velocity change to be sent to the client, which would otherwise not see
			// the pull.
			player.hurtMarked = true;
		}
	}

	/** A lingering poison cloud at a point, and a sting for anyone already standing in it. */
	public static AreaEffectCloud cloud(SultanOfSmoke sultan, Vec3 center, List<? extends LivingEntity> nearby) {
		ServerLevel level = (ServerLevel) sultan.level();
		float radius = SmokelandsConfig.CLOUD_RADIUS.get();
		// Config seconds to ticks.
		int poison = SmokelandsConfig.CLOUD_POISON_SECONDS.get() * 20;

		AreaEffectCloud cloud = new AreaEffectCloud(level, center.x, center.y, center.z);
		cloud.setOwner(sultan);
		cloud.setRadius(radius);
		cloud.setDuration(CLOUD_TICKS);
		cloud.setRadiusPerTick(0); // keeps its size
		cloud.setParticle(ModParticles.noteSmoke(CLOUD_COLOR));
		// The cloud poisons whoever enters it during its lifetime; the loop below stings those
		// already inside at once.
		cloud.addEffect(new MobEffectInstance(MobEffects.POISON, poison));
		level.addFreshEntity(cloud);

		float damage = SmokelandsConfig.CLOUD_DAMAGE.get();
		for (LivingEntity entity : nearby) {
			// A full 3D distance, so height counts: with radius 3, an entity 4 blocks above the
			// centre is skipped.
			if (entity.position().distanceToSqr(center) > radius * radius) continue;
			// The cloud is the direct source and the boss the attacker.
			entity.hurt(level.damageSources().indirectMagic(cloud, sultan), damage);
			entity.addEffect(new MobEffectInstance(MobEffects.POISON, poison), sultan);
		}
		level.playSound(null, BlockPos.containing(center), SoundEvents.SPLASH_POTION_BREAK, SoundSource.HOSTILE, 1f, 0.6f);
		return cloud;
	}

	/** Smokelings pour out of the floor around the throne. */
	public static void summon(SultanOfSmoke sultan) {
		ServerLevel level = (ServerLevel) sultan.level();
		Optional<EntityType<?>> dymnik = BuiltInRegistries.ENTITY_TYPE.getOptional(SmokeEvolution.DYMNIK);
		if (dymnik.isEmpty()) return; // not registered

		int count = SmokelandsConfig.SUMMON_COUNT.get();
		for (int i = 0; i < count; i++) {
			// Even spacing: with 4 mobs the angles are 0, 90, 180 and 270 degrees, each 6 blocks
			// from home.
			double angle = Mth.TWO_PI * i / count;
			int x = Mth.floor(sultan.home().getX() + Math.cos(angle) * SUMMON_RADIUS);
			int z = Mth.floor(sultan.home().getZ() + Math.sin(angle) * SUMMON_RADIUS);
			// Height of the highest blocking block in that column, ignoring leaves, so the mob
			// stands on the surface.
			BlockPos spot = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
			// Skips the spot if create gives no Mob.
			if (!(dymnik.get().create(level) instanceof Mob mob)) continue;
			mob.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.getRandom().nextFloat() * 360, 0);
			// Spawn setup runs before the mob joins the world.
			EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(spot), MobSpawnType.MOB_SUMMONED, null);
			// Shares the boss's current target, which may be null.
			mob.setTarget(sultan.getTarget());
			level.addFreshEntity(mob);
			level.sendParticles(ParticleTypes.LARGE_SMOKE, mob.getX(), mob.getY(0.5), mob.getZ(), 12, 0.3, 0.5, 0.3, 0.02);
		}
	}

	/** The open rage-window: he burns, and everyone is told for how long. */
	private static void burnout(SultanOfSmoke sultan, List<ServerPlayer> arena) {
		sound(sultan, SmokelandsSounds.SULTAN_BURNOUT.get(), 1f);
		// Integer division rounds down: a 150-tick window is reported as 7 seconds.
		int seconds = sultan.fight().rules().vulnerableTicks() / 20;
		for (ServerPlayer player : arena) {
			// true shows the message above the hotbar rather than in chat.
			player.displayClientMessage(Component.translatable("quasium.sultan.burnout", seconds), true);
		}
	}

	/** A blast of smoke that hurts everyone in range and shoves them outward. */
	public static void blast(SultanOfSmoke sultan, List<? extends LivingEntity> nearby) {
		ServerLevel level = (ServerLevel) sultan.level();
		double radius = SmokelandsConfig.BLAST_RADIUS.get();
		float damage = SmokelandsConfig.BLAST_DAMAGE.get();
		for (LivingEntity entity : nearby) {
			Vec3 away = entity.position().subtract(sultan.position());
			// Spherical range: anyone farther than radius in any direction is left alone.
			if (away.lengthSqr() > radius * radius) continue;
			entity.hurt(level.damageSources().explosion(sultan, sultan), damage);
			// Horizontal only; an entity straight above or below the boss gets no sideways shove,
			// just the 0.5 lift.
			Vec3 shove = away.multiply(1, 0, 1).normalize().scale(BLAST_PUSH);
			entity.setDeltaMovement(entity.getDeltaMovement().add(shove.x, 0.5, shove.z));
			entity.hurtMarked = true;
		}
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, sultan.getX(), sultan.getY(0.6), sultan.getZ(), 1, 0, 0, 0, 0);
		// The smoke spreads over a third of the blast radius on each horizontal axis.
		level.sendParticles(ParticleTypes.LARGE_SMOKE, sultan.getX(), sultan.getY(0.6), sultan.getZ(), 80, radius / 3, 1, radius / 3, 0.1);
		// GENERIC_EXPLODE is a holder, so value() gets the event itself.
		sound(sultan, SoundEvents.GENERIC_EXPLODE.value(), 1.4f);
	}

	/** Stun feedback: sound, particles, the advancement for the dousing player and a message to the arena. */
	static void stunned(SultanOfSmoke sultan, ServerPlayer cause) {
		ServerLevel level = (ServerLevel) sultan.level();
		sound(sultan, SmokelandsSounds.SULTAN_STUN.get(), 1f);
		level.sendParticles(ParticleTypes.CLOUD, sultan.getX(), sultan.getY(0.95), sultan.getZ(), 40, 0.6, 0.2, 0.6, 0.05);
		// Advancement credit goes only to the player whose Dew did the dousing.
		SmokecraftTrigger.fire(cause, "sultan_doused");
		for (ServerPlayer player : sultan.arenaPlayers()) {
			// The message carries the configured stun length and damage multiplier.
			player.displayClientMessage(Component.translatable("quasium.sultan.stunned",
					SmokelandsConfig.STUN_SECONDS.get(), SmokelandsConfig.STUN_DAMAGE_MULTIPLIER.get()), true);
		}
	}

	private static void sound(SultanOfSmoke sultan, SoundEvent event, float volume) {
		// With no excluded player, everyone in range hears it; volume above 1 widens the range at
		// which it can be heard.
		sultan.level().playSound(null, sultan.blockPosition(), event, SoundSource.HOSTILE, volume * 2f, 1f);
	}
}
