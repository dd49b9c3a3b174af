package net.norralix.quasium.golem;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.particle.ModParticles;

/** The smoke warden's shot: flies straight, trails smoke, can only hit the warden's enemies and burns out after {@link #LIFETIME} ticks. */
public class WardenShotEntity extends ThrowableProjectile {

	/** Flight ticks before the shot burns out in the air. */
	private static final int LIFETIME = 40;

	/** Smoke puffs staggered along the flight path each tick. */
	private static final int TRAIL_PUFFS = 3;

	public WardenShotEntity(EntityType<? extends WardenShotEntity> type, Level level) {
		super(type, level);
	}

	/** Spawns at the muzzle, owned by the warden. */
	WardenShotEntity(SmokeWardenEntity warden, Vec3 muzzle) {
		// The warden must be set as owner, because canHitEntity and onHitEntity both act only for
		// a warden owner.
		super(WardenGolems.WARDEN_SHOT.get(), muzzle.x, muzzle.y, muzzle.z, warden.level());
		this.setOwner(warden);
	}

	/**
	 * A required override; the shot syncs no data of its own.
	 */
	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	/** No gravity: shots fly straight. */
	@Override
	protected double getDefaultGravity() {
		return 0.0D;
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide) {
			// One third of the last tick's motion, reversed, so the puffs sit 0, 1/3 and 2/3 of a
			// tick's travel behind the shot.
			Vec3 back = this.getDeltaMovement().scale(-1.0D / TRAIL_PUFFS);
			for (int i = 0; i < TRAIL_PUFFS; i++)
				this.level().addParticle(
					ModParticles.noteSmoke(0x8FA488),
					this.getX() + back.x * i, this.getY() + back.y * i, this.getZ() + back.z * i, 0.0D, 0.01D, 0.0D
				);
		} else if (this.tickCount > LIFETIME) {
			// Only the server discards; 40 ticks is two seconds at 20 ticks per second.
			this.discard();
		}
	}

	/** Only the owning warden's enemies can be hit. */
	@Override
	protected boolean canHitEntity(Entity target) {
		// A shot with no warden owner hits nothing.
		return super.canHitEntity(target) && this.getOwner() instanceof SmokeWardenEntity warden && warden.isEnemy(target);
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		// The strike is applied on the server only.
		if (this.level().isClientSide) return;
		if (this.getOwner() instanceof SmokeWardenEntity warden && result.getEntity() instanceof LivingEntity target)
			warden.strike(this, target);
	}

	/** On any impact: a puff of smoke, then the shot is gone. */
	@Override
	protected void onHit(HitResult result) {
		// super.onHit dispatches to onHitEntity or onHitBlock, so the strike lands before the puff
		// and the discard.
		super.onHit(result);
		// Clients do nothing here and see the shot removed once the server discards it.
		if (this.level() instanceof ServerLevel) {
			((ServerLevel) this.level()).sendParticles(
				ModParticles.noteSmoke(0x8FA488),
				this.getX(), this.getY(), this.getZ(), 6, 0.15D, 0.15D, 0.15D, 0.01D
			);
			this.discard();
		}
	}
}
