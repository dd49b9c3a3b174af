/*
 * A server-driven spell projectile. `launch` copies the caster, spell id, power and cast
 * parameters into a new bolt, and sets the synced colour and silent flag. On each server tick the
 * spell and its action are looked up again and a fresh `CastContext` is built. A parked bolt then
 * lurks; otherwise it steers if homing and flies. Flight clips against blocks, finds the first
 * living entity along the clipped step, and hands hits to the action. Each bolt ends by being
 * discarded or by parking while lurk ticks remain. Clients only add the motion to the position and
 * draw the trail, and bolts are never saved.
 */
package net.norralix.quasium.magic.page;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.SpellAction;
import net.norralix.quasium.magic.SpellActions;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.magic.page.form.Lurk;
import net.norralix.quasium.magic.page.form.Quiet;
import net.norralix.quasium.particle.ModParticles;

import org.jetbrains.annotations.Nullable;

/**
 * A shot spell trailing a ribbon of its colour, flown here server-authoritatively.
 */
public class SmokeBoltEntity extends Entity {

	/**
	 * Synced colour read by both the client trail and the server pop particles; it defaults to
	 * 0xCCCCCC until `launch` sets the spell's colour.
	 */
	private static final EntityDataAccessor<Integer> COLOR =
			SynchedEntityData.defineId(SmokeBoltEntity.class, EntityDataSerializers.INT);
	/**
	 * Synced flag that the client passes with `tickCount` to `Quiet.skips` to decide whether to
	 * draw the trail this tick.
	 */
	private static final EntityDataAccessor<Boolean> SILENT =
			SynchedEntityData.defineId(SmokeBoltEntity.class, EntityDataSerializers.BOOLEAN);

	/**
	 * Treated as absent in `tick` once the player has been removed.
	 */
	@Nullable private ServerPlayer owner;
	@Nullable private ResourceLocation spellId;
	private float power = 1f;
	private double maxDistance = 32;
	private double traveled;
	/**
	 * Extra hits allowed after the first one; with the post-decrement in `fly`, 0 ends the bolt on
	 * its first hit and 2 lets it hit three entities.
	 */
	private int pierceLeft;
	/**
	 * Homing level; each level turns the heading 0.12 of the way toward the prey per tick, capped
	 * at a full turn.
	 */
	private float homing;
	private float speed;
	/**
	 * Dwell left while parked; at zero or below, `park` refuses and the bolt is discarded instead.
	 */
	private int lurkTicks;
	private boolean parked;
	/**
	 * UUIDs already hit, kept out of both the hit search and the homing search so a piercing bolt
	 * never hits the same entity twice.
	 */
	private final Set<UUID> struck = new HashSet<>();

	public SmokeBoltEntity(EntityType<?> type, Level level) {
		super(type, level);
		// Movement is applied by hand through `setPos` in `tick`, so collisions are resolved by
		// the clip and entity search in `fly`.
		this.noPhysics = true;
		this.noCulling = true;
	}

	/** Launches a bolt carrying the context's spell, travelling along the cast direction. */
	public static SmokeBoltEntity launch(CastContext ctx) {
		SmokeBoltEntity bolt = new SmokeBoltEntity(PageRegistry.SMOKE_BOLT.get(), ctx.level());
		bolt.owner = ctx.caster();
		bolt.spellId = ctx.spellId();
		bolt.power = ctx.power();
		bolt.maxDistance = ctx.param("range", 32f);
		// Rounded to the nearest whole number, so a pierce of 1.6 gives 2 extra hits.
		bolt.pierceLeft = Math.round(ctx.param("pierce", 0f));
		bolt.homing = ctx.param("homing", 0f);
		bolt.speed = ctx.param("speed", 1.2f);
		bolt.lurkTicks = Lurk.ticks(ctx);
		bolt.entityData.set(COLOR, ctx.spell().color());
		bolt.entityData.set(SILENT, Quiet.of(ctx));
		Vec3 look = ctx.direction();
		if (ctx.caster() != null) {
			// Starts 0.6 blocks out along the look direction from the eyes and 0.15 lower; with no
			// caster, the bolt stays where it was constructed.
			bolt.setPos(ctx.caster().getEyePosition().add(look.scale(0.6)).subtract(0, 0.15, 0));
		}
		// Normalising first means the speed parameter alone sets blocks per tick (1.2 by default).
		bolt.setDeltaMovement(look.normalize().scale(bolt.speed));
		return bolt;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(COLOR, 0xCCCCCC);
		builder.define(SILENT, false);
	}

	@Override
	public void tick() {
		super.tick();
		// Clients never run hit logic; they mirror the synced motion so the trail follows the bolt
		// between server updates.
		if (level().isClientSide) {
			// Ride the server-simulated motion, and lay the smoke trail.
			setPos(position().add(getDeltaMovement()));
			trail();
			return;
		}

		Spell spell = Spells.get(spellId);
		SpellAction action = spell == null ? null : SpellActions.get(spell.action());
		// A spell id that no longer resolves to a spell and action, or a non-server level, ends
		// the bolt at once.
		if (action == null || !(level() instanceof ServerLevel serverLevel)) {
			discard();
			return;
		}
		// A removed caster becomes null, so the context never refers to a player who has left.
		ServerPlayer caster = owner != null && !owner.isRemoved() ? owner : null;
		CastContext ctx = new CastContext(serverLevel, caster, spellId, spell, power, this);

		// Parked bolts skip steering and flight until `lurk` wakes them or their dwell runs out.
		if (parked) {
			lurk(ctx);
			return;
		}

		if (homing > 0) {
			steer(caster);
		}

		fly(ctx, action);
	}

	/** Advances through this tick's motion, resolving the first entity and the first solid. */
	private void fly(CastContext ctx, SpellAction action) {
		Vec3 from = position();
		Vec3 to = from.add(getDeltaMovement());
		// Clips against collision shapes only, ignoring fluids; `end` is either the full step or
		// the point where the step meets a block.
		BlockHitResult wall = level().clip(new ClipContext(from, to,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		Vec3 end = wall.getType() == HitResult.Type.MISS ? to : wall.getLocation();

		// The entity search runs only from `from` to `end`, so nothing behind a wall is hit; the
		// box is inflated by 0.6 and targets by 0.3, and the caster, the dead, spectators and
		// already-struck entities are excluded.
		EntityHitResult hit = ProjectileUtil.getEntityHitResult(level(), this, from, end,
				new AABB(from, end).inflate(0.6),
				e -> e instanceof LivingEntity living && living.isAlive()
						&& !e.isSpectator() && !ctx.isCaster(e) && !struck.contains(e.getUUID()),
				0.3f);
		if (hit != null) {
			LivingEntity target = (LivingEntity) hit.getEntity();
			// Recorded before `hitEntity` runs, so the same target cannot be picked again on a
			// later tick.
			struck.add(target.getUUID());
			action.hitEntity(ctx, target);
			pop(hit.getLocation());
			// Post-decrement: the check uses the old value, so the bolt survives only while extra
			// hits remained before this one.
			if (pierceLeft-- <= 0) {
				discard();
				return;
			}
		}

		// A piercing bolt keeps moving to the clipped end of the step after a hit.
		setPos(end);
		// Only the clipped distance counts toward range, and it starts again from zero when a
		// lurking bolt wakes.
		traveled += from.distanceTo(end);

		// On a block hit, a lurk dwell parks the bolt against the wall; otherwise the action gets
		// the block next to the struck face, on the side the bolt came from.
		if (wall.getType() == HitResult.Type.BLOCK) {
			if (park()) {
				return;
			}
			action.impactBlock(ctx, wall.getBlockPos().relative(wall.getDirection()));
			pop(end);
			discard();
			return;
		}
		// Flight also ends after `maxDistance` blocks or 200 ticks of age, whichever comes first,
		// unless the bolt can park.
		if (traveled >= maxDistance || tickCount > 200) {
			if (!park()) {
				discard();
			}
		}
	}

	/** Settles in place when the cast carries a lurk dwell; false if there is none. */
	private boolean park() {
		if (lurkTicks <= 0) {
			return false;
		}
		parked = true;
		setDeltaMovement(Vec3.ZERO);
		return true;
	}

	/** Waits for a foe in reach and flies at it, or fades with a pop once the dwell runs out. */
	private void lurk(CastContext ctx) {
		// Asks `Lurk` for a foe inside the bolt's box grown by `Lurk.reach()`, measured from the
		// bolt's position.
		LivingEntity prey = Lurk.foe(ctx, getBoundingBox().inflate(Lurk.reach()), position());
		if (prey != null) {
			// prey wakes it: one last flight straight at the body
			parked = false;
			// Zeroing the dwell means a later `park` refuses, so this flight cannot park again;
			// resetting `traveled` and `tickCount` restores the full range and the 200-tick
			// budget.
			lurkTicks = 0;
			traveled = 0;
			tickCount = 0;
			setDeltaMovement(prey.getBoundingBox().getCenter().subtract(position())
					.normalize().scale(speed));
			return;
		}
		// Pre-decrement: a dwell of 3 waits two ticks and pops on the third `lurk` call.
		if (--lurkTicks > 0) {
			return;
		}
		pop(position());
		discard();
	}

	/** Bends the heading toward the nearest foe ahead. */
	private void steer(@Nullable ServerPlayer caster) {
		Vec3 motion = getDeltaMovement();
		double speed = motion.length();
		// A near-zero motion has no usable direction to bend.
		if (speed < 1e-4) {
			return;
		}
		Vec3 heading = motion.normalize();
		// Candidates lie within 10 blocks, are accepted as foes by `PageTargets`, and have eyes
		// inside the cone in front of the heading (dot product above 0.3); the nearest by squared
		// distance wins.
		LivingEntity prey = level().getEntitiesOfClass(LivingEntity.class,
						getBoundingBox().inflate(HOMING_REACH),
						e -> e.isAlive() && !e.isSpectator() && !struck.contains(e.getUUID())
								&& PageTargets.accepts(PageTarget.FOE, caster, e)
								&& e.getEyePosition().subtract(position()).normalize().dot(heading) > 0.3)
				.stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(this)))
				.orElse(null);
		if (prey == null) {
			return;
		}
		Vec3 wanted = prey.getBoundingBox().getCenter().subtract(position()).normalize();
		double turn = Math.min(1.0, HOMING_TURN_PER_LEVEL * homing);
		// With homing 3, turn is 0.36, so the new heading is 0.64 of the old plus 0.36 toward the
		// prey, renormalised so speed is unchanged.
		Vec3 blended = heading.scale(1 - turn).add(wanted.scale(turn)).normalize();
		setDeltaMovement(blended.scale(speed));
	}

	private static final double HOMING_REACH = 10;
	private static final double HOMING_TURN_PER_LEVEL = 0.12;

	private void pop(Vec3 at) {
		if (level() instanceof ServerLevel server) {
			// Burst of 12 smoke particles in the bolt's colour plus 4 poofs; only a server level
			// can send them, so client calls do nothing.
			server.sendParticles(ModParticles.noteSmoke(entityData.get(COLOR)),
					at.x, at.y, at.z, 12, 0.4, 0.4, 0.4, 0.02);
			server.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, 4, 0.2, 0.2, 0.2, 0.02);
		}
	}

	/** The ribbon of smoke behind the bolt. */
	private void trail() {
		if (Quiet.skips(entityData.get(SILENT), tickCount)) {
			return;
		}
		int color = entityData.get(COLOR);
		for (int i = 0; i < 3; i++) {
			// Puts particles at 0, 1/3 and 2/3 of the last step behind the bolt, filling the gap
			// the bolt covered this tick.
			Vec3 behind = getDeltaMovement().scale(-i / 3.0);
			level().addParticle(ModParticles.noteSmoke(color),
					getX() + behind.x, getY() + behind.y, getZ() + behind.z,
					0, 0.005, 0);
		}
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		// A bolt in flight is transient; nothing persists.
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
	}

	@Override
	public boolean shouldBeSaved() {
		return false;
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		return false;
	}
}
