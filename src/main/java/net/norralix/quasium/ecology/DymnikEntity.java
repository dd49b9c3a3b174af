/*
 * Defines a flying mob without gravity whose server logic runs once every 20 ticks. At night it
 * drains kaif from players in a box around it, and in daylight under open sky it takes fire
 * damage. Motion comes from flying move control and navigation plus an overridden travel that
 * damps velocity each tick. The top-priority HauntGoal picks the nearest non-creative,
 * non-spectator player holding kaif within SEEK_RANGE and flies toward their eyes; otherwise the
 * mob flies at random and looks at players. A player kill fires an advancement trigger, and death
 * drops an ash essence bottle when the configured amount is positive.
 */
package net.norralix.quasium.ecology;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * The kaif-thief. A flying mob that at night steals kaif once a second from
 * every player within range and seeks one to haunt; in daylight under open sky
 * it burns.
 * <p>
 * Theft goes through PlayerKaifData.
 */
public class DymnikEntity extends PathfinderMob {

	/**
	 * tick() acts only when tickCount is a multiple of this, so theft and sunburn happen at most
	 * once per 20 ticks.
	 */
	private static final int SECOND = 20;
	private static final double SEEK_RANGE = 16.0;
	/**
	 * Compared squared in HauntGoal.tick: within 1.8 blocks (3.24 squared) the mob stops
	 * navigating instead of closing in.
	 */
	private static final double HOVER_DISTANCE = 1.8;
	/**
	 * Rolled once per drain call that stole anything, not once per victim.
	 */
	private static final float WHISPER_CHANCE = 0.25f;

	public DymnikEntity(EntityType<? extends DymnikEntity> type, Level level) {
		super(type, level);
		// Flying control with a turn limit of 20; the true flag lets it hover in place when it has
		// nowhere to go.
		this.moveControl = new FlyingMoveControl(this, 20, true);
		this.setNoGravity(true);
		// Apply the configured health, which may differ from the registered default.
		this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(EcologyConfig.DYMNIK_HEALTH.getAsInt());
		this.setHealth(this.getMaxHealth());
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, EcologyConfig.DYMNIK_HEALTH.getDefault())
				.add(Attributes.FLYING_SPEED, 0.25)
				.add(Attributes.MOVEMENT_SPEED, 0.2)
				.add(Attributes.FOLLOW_RANGE, SEEK_RANGE);
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		// Cannot open doors, but can path through open doorways and float on water.
		FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
		nav.setCanOpenDoors(false);
		nav.setCanFloat(true);
		nav.setCanPassDoors(true);
		return nav;
	}

	@Override
	protected void registerGoals() {
		// HauntGoal claims MOVE and LOOK, so while it runs the random flight and look goals stay
		// suspended.
		this.goalSelector.addGoal(1, new DymnikEntity.HauntGoal(this));
		this.goalSelector.addGoal(2, new WaterAvoidingRandomFlyingGoal(this, 1.0));
		this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0f));
	}

	@Override
	public void travel(Vec3 travelVector) {
		// Only the side that controls this entity's movement integrates it.
		if (!this.isControlledByLocalInstance()) return;
		// Input is applied at getSpeed (0.02 in water), then 91% of velocity is kept in air or 80%
		// in water; a speed of 1.0 decays to about 0.91, 0.83, 0.75 over three idle ticks, and no
		// gravity is added.
		float speed = this.isInWater() ? 0.02f : this.getSpeed();
		this.moveRelative(speed, travelVector);
		this.move(MoverType.SELF, this.getDeltaMovement());
		this.setDeltaMovement(this.getDeltaMovement().scale(this.isInWater() ? 0.8 : 0.91));
		this.calculateEntityAnimation(false);
	}

	@Override
	public void tick() {
		super.tick();
		if (!(this.level() instanceof ServerLevel serverLevel)) return;
		if (this.tickCount % SECOND != 0) return;
		if (this.isNight()) {
			// The box is the bounding box grown by the steal radius on every side; drain then
			// trims it to a sphere.
			this.drain(serverLevel.getEntitiesOfClass(
					Player.class, this.getBoundingBox().inflate(EcologyConfig.DYMNIK_STEAL_RADIUS.getAsInt())));
		} else if (this.inSunlight()) {
			// By day in shade, rain or water the mob does nothing.
			this.burn(serverLevel);
		}
	}

	public boolean isNight() {
		return !this.level().isDay();
	}

	/** Daytime, open sky above the eyes, and not in water, rain or bubbles. */
	public boolean inSunlight() {
		BlockPos eye = BlockPos.containing(this.getX(), this.getEyeY(), this.getZ());
		return this.level().isDay() && this.level().canSeeSky(eye) && !this.isInWaterRainOrBubble();
	}

	/**
	 * One second's theft: up to the config rate from each victim in range,
	 * bounded by what they actually hold.
	 *
	 * @return the total kaif removed this call
	 */
	public int drain(List<? extends Player> victims) {
		// Returns 0 by day even when called directly rather than from tick.
		if (!this.isNight()) return 0;
		// With radius 8 a victim counts only if its squared distance is at most 64.
		double radiusSq = EcologyConfig.DYMNIK_STEAL_RADIUS.getAsInt();
		radiusSq *= radiusSq;
		int stolen = 0;
		for (Player victim : victims) {
			int kaif = PlayerKaifData.getKaifValue(victim);
			// Kaif is read first so the amount actually removed can be measured afterwards.
			if (!victim.isAlive() || victim.isCreative() || victim.isSpectator() || kaif <= 0) continue;
			if (this.distanceToSqr(victim) > radiusSq) continue;
			int want = Math.min(kaif, EcologyConfig.DYMNIK_STEAL_KAIF_PER_SECOND.getAsInt());
			PlayerKaifData.subtractKaif(victim, want);
			// The tally uses what left the player's store, not the requested amount; kaif 3 at
			// rate 5 requests 3.
			int taken = kaif - PlayerKaifData.getKaifValue(victim);
			if (taken <= 0) continue;
			stolen += taken;
			if (this.level() instanceof ServerLevel serverLevel) {
				// Four smoke particles just below the eyes mark each player actually robbed.
				serverLevel.sendParticles(ParticleTypes.SMOKE, victim.getX(),
						victim.getEyeY() - 0.2, victim.getZ(), 4, 0.15, 0.1, 0.15, 0.01);
			}
		}
		if (stolen > 0 && this.random.nextFloat() < WHISPER_CHANCE) {
			this.playSound(EcologyRegistry.DYMNIK_WHISPER.get(), 0.8f, this.getVoicePitch());
		}
		return stolen;
	}

	private void burn(ServerLevel serverLevel) {
		serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY(0.5),
				this.getZ(), 6, 0.2, 0.25, 0.2, 0.02);
		// Each sunlit second deals max health divided by the configured seconds; 20 health over 10
		// seconds is 2 fire damage per second, about 10 sunlit seconds to die if unhealed.
		this.hurt(this.damageSources().onFire(),
				this.getMaxHealth() / ((float) EcologyConfig.DYMNIK_SUNBURN_SECONDS.getAsInt()));
	}

	@Override
	public void die(DamageSource source) {
		super.die(source);
		// Only a kill whose damage source entity is a server player fires the advancement.
		if (source.getEntity() instanceof ServerPlayer player) {
			SmokecraftTrigger.fire(player, "dymnik_kill");
		}
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		super.dropCustomDeathLoot(level, source, recentlyHit);
		int ml = EcologyConfig.DYMNIK_ASH_ML.getAsInt();
		// A configured amount of zero or less drops no bottle.
		if (ml > 0) {
			this.spawnAtLocation(EssenceBottleItem.of(NoteType.ASH.id(), ml));
		}
	}

	@Override
	public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
		// Flying mob never takes fall damage.
		return false;
	}

	@Override
	protected void checkFallDamage(double y, boolean onGround, BlockState state,
			BlockPos pos) {
	}

	@Override
	protected SoundEvent getAmbientSound() {
		// Returning null by day keeps the mob silent.
		return this.isNight() ? EcologyRegistry.DYMNIK_WHISPER.get() : null;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.BREEZE_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.GENERIC_EXTINGUISH_FIRE;
	}

	/**
	 * Night-only chase toward the nearest eligible player; the victim is chosen in canUse and
	 * cleared on stop.
	 */
	private static final class HauntGoal extends Goal {

		private static final int REPATH_TICKS = 10;

		private final DymnikEntity dymnik;
		@Nullable
		private Player victim;
		private int repath;

		private HauntGoal(DymnikEntity dymnik) {
			this.dymnik = dymnik;
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			if (!this.dymnik.isNight()) return false;
			// Same eligibility as drain, but measured from the mob's position within SEEK_RANGE
			// (16).
			this.victim = this.dymnik.level().getNearestPlayer(this.dymnik.getX(), this.dymnik.getY(),
					this.dymnik.getZ(), SEEK_RANGE,
					p -> p instanceof Player player && !player.isCreative() && !player.isSpectator()
							&& PlayerKaifData.getKaifValue(player) > 0);
			return this.victim != null;
		}

		@Override
		public boolean canContinueToUse() {
			// Drops the chase when the victim dies, day comes, their kaif reaches 0 or they are 16
			// or more blocks away (256 squared).
			return this.victim != null && this.victim.isAlive() && this.dymnik.isNight()
					&& PlayerKaifData.getKaifValue(this.victim) > 0
					&& this.dymnik.distanceToSqr(this.victim) < SEEK_RANGE * SEEK_RANGE;
		}

		@Override
		public void start() {
			// Zero makes the first tick repath at once, since the pre-decrement yields -1.
			this.repath = 0;
		}

		@Override
		public void stop() {
			this.victim = null;
			this.dymnik.getNavigation().stop();
		}

		@Override
		public void tick() {
			if (this.victim == null) return;
			this.dymnik.getLookControl().setLookAt(this.victim);
			// Looks every tick but repaths on ticks 1, 11, 21 and so on.
			if (--this.repath > 0) return;
			this.repath = REPATH_TICKS;
			if (this.dymnik.distanceToSqr(this.victim) > HOVER_DISTANCE * HOVER_DISTANCE) {
				// Targets the victim's eye height, so the mob hovers at face level.
				this.dymnik.getNavigation().moveTo(this.victim.getX(), this.victim.getEyeY(), this.victim.getZ(), 1.0);
			} else {
				this.dymnik.getNavigation().stop();
			}
		}
	}
}
