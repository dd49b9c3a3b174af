package net.norralix.quasium.smokelands.sultan;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.particle.ModParticles;

import org.jetbrains.annotations.Nullable;

/**
 * The Sultan's smoke ring: flies in a straight line without physics and hurts each player it sweeps through once, until
 * its lifetime runs out or its sultan is gone.
 */
public class SultanRing extends Entity
{
	/**
	 * Particle colour of the ring.
	 */
	public static final int COLOR = 0x8E7FA6;

	/**
	 * Particles drawn per ring per client tick.
	 */
	private static final int POINTS = 12;

	/**
	 * RADIUS only shapes the particles. REACH grows the hitbox when looking for players to hurt.
	 */
	private static final double RADIUS = 0.8, REACH = 1.1;

	/**
	 * Ticks of flight before it discards itself.
	 */
	private static final int LIFETIME = 100;

	/**
	 * Players this ring has already hurt.
	 */
	private final Set<UUID> hit = new HashSet<>();
	private float damage;

	@Nullable
	private SultanOfSmoke sultan;

	public SultanRing(EntityType<? extends SultanRing> type, Level level)
	{
		super(type, level);
		// No physics; tick() moves the ring by adding its velocity to its position directly.
		noPhysics = true;
		noCulling = true;
	}

	/**
	 * Sets a ring on its way from {@code from} along {@code velocity}.
	 */
	public static SultanRing launch(SultanOfSmoke sultan, Vec3 from, Vec3 velocity, float damage)
	{
		SultanRing ring = new SultanRing(Sultans.RING.get(), sultan.level());
		ring.sultan = sultan;
		ring.damage = damage;
		ring.setPos(from);
		ring.setDeltaMovement(velocity);
		// Yaw from velocity: moving along +Z gives 0°, and moving along −X gives 90°.
		ring.setYRot((float) Math.toDegrees(Math.atan2(-velocity.x, velocity.z)));
		// Clamped to asin's −1..1 domain. Flying straight up gives a pitch of −90°.
		ring.setXRot((float) Math.toDegrees(-Math.asin(Math.max(-1.0, Math.min(1.0, velocity.normalize().y)))));
		sultan.level().addFreshEntity(ring);
		return ring;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder)
	{
	}

	/**
	 * -- FLIGHT & HEAT -------------------------------------------------------------
	 */
	@Override
	public void tick()
	{
		super.tick();
		// Moves on both sides, so client particles follow the same path as the server ring.
		setPos(position().add(getDeltaMovement()));
		if (level().isClientSide)
		{
			swirl();
			return;
		}
		// Lasts 101 ticks, since discard happens once tickCount passes 100. It also goes as soon
		// as its sultan is dead or unset.
		if (tickCount > LIFETIME || sultan == null || !sultan.isAlive())
		{
			discard();
			return;
		}
		for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(REACH)))
		{
			// The hit set is never cleared, so each player is hurt at most once per ring.
			if (!player.isSpectator() && !player.isCreative() && hit.add(player.getUUID()))
			{
				player.hurt(damageSource(), damage);
			}
		}
	}

	/**
	 * Projectile damage credited to the sultan.
	 */
	public DamageSource damageSource()
	{
		return level().damageSources().mobProjectile(this, sultan);
	}

	/**
	 * The ring turning as it flies: a twelve-point smoke ring rotating about its axis.
	 */
	private void swirl()
	{
		Vec3 axis = Vec3.directionFromRotation(getXRot(), getYRot());
		// Switches helper when the axis is nearly vertical, so the cross product can't collapse to
		// zero.
		Vec3 helper = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 u = axis.cross(helper).normalize();
		// u and v are perpendicular unit vectors spanning the ring's plane.
		Vec3 v = axis.cross(u).normalize();
		// Turns 0.45 radians per tick.
		double phase = tickCount * 0.45;
		for (int i = 0; i < POINTS; i++)
		{
			// Twelve points spaced 30° apart.
			double angle = phase + i * Math.PI * 2.0 / POINTS;
			Vec3 at = position().add(u.scale(Math.cos(angle) * RADIUS)).add(v.scale(Math.sin(angle) * RADIUS));
			level().addParticle(ModParticles.noteSmoke(COLOR), at.x, at.y, at.z, 0.0, 0.003, 0.0);
		}
	}

	/**
	 * It's made of smoke: it can't be hurt, picked or saved.
	 */
	@Override
	public boolean hurt(DamageSource source, float amount)
	{
		return false;
	}

	@Override
	public boolean isPickable()
	{
		return false;
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag)
	{
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag)
	{
	}

	@Override
	public boolean shouldBeSaved()
	{
		// Never saved, so the sultan reference never has to be restored after loading.
		return false;
	}
}
