package net.norralix.quasium.magic.page.form;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.entity.SmokeRingEntity;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.SpellAction;
import net.norralix.quasium.magic.SpellActions;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.magic.page.PageTarget;
import net.norralix.quasium.magic.page.PageTargets;

/**
 * The server-side flight of a ring-formed exhale: it moves the ring, strikes each living body along
 * its path once, and, with the {@code homing} knob, bends toward a foe ahead.
 */
public final class PageRingFlight {

	/** How close a body must pass to the flight line to be struck. */
	private static final double REACH = 1.0;

	/** How far ahead of the ring's heading a foe must lie for a homing turn to find it. */
	private static final double AHEAD = 0.3;

	/** A flight gives up after this many ticks rather than flying forever. */
	private static final int MAX_TICKS = 200;

	private final ServerPlayer owner;
	private final ResourceLocation spellId;
	private final float power;
	private final float homing;
	private final double range;
	/**
	 * Kept by UUID for the whole flight, so each body is struck at most once even if the ring
	 * circles back.
	 */
	private final Set<UUID> struck = new HashSet<>();
	private double traveled;

	public PageRingFlight(CastContext ctx, ServerPlayer owner) {
		this.owner = owner;
		this.spellId = ctx.spellId();
		this.power = ctx.power();
		this.homing = ctx.param("homing", 0f);
		// Without the knobs, the ring flies 16 blocks and does not home.
		this.range = ctx.param("range", 16f);
	}

	/** Advance one tick. Returns false once the ring has struck a wall, spent its range, or timed out. */
	public boolean tick(SmokeRingEntity ring) {
		// The spell and its action are looked up anew every tick, not snapshotted.
		Spell spell = Spells.get(spellId);
		// If the spell or its action is no longer registered, the flight ends on this tick.
		SpellAction action = spell == null ? null : SpellActions.get(spell.action());
		if (action == null) {
			return false;
		}
		CastContext ctx = new CastContext(
				(ServerLevel) ring.level(), owner, spellId, spell, power, ring);

		// Steering comes before the step is measured, so this tick's move already uses the turned
		// course.
		if (homing > 0f) {
			steer(ring);
		}

		Vec3 from = ring.position();
		Vec3 to = from.add(ring.getDeltaMovement());

		// Blocks stop the ring where it meets them, and the clip shortens this step so nothing is struck behind a wall.
		BlockHitResult wall = ring.level().clip(new ClipContext(
				from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ring));
		Vec3 end = wall.getType() == HitResult.Type.MISS ? to : wall.getLocation();

		// The search box is padded one block beyond REACH, so bodies whose REACH-inflated box
		// touches the step line are among the candidates. The owner is never struck.
		for (LivingEntity target : ring.level().getEntitiesOfClass(
				LivingEntity.class,
				new AABB(from, end).inflate(REACH + 1.0),
				e -> e.isAlive() && !e.isSpectator()
						&& e != owner && !struck.contains(e.getUUID()))) {
			AABB body = target.getBoundingBox().inflate(REACH);
			// Inside already (a slow ring), or crossed during this step.
			if (body.contains(from) || body.clip(from, end).isPresent()) {
				struck.add(target.getUUID());
				action.hitEntity(ctx, target);
			}
		}

		ring.setPos(end);
		// Counts real distance up to the wall. With range 16 and a speed of 0.8, the flight ends
		// after 20 ticks.
		traveled += from.distanceTo(end);
		// Uses the ring entity's own age, so a flight lasts at most MAX_TICKS + 1 ticks of that
		// entity.
		return wall.getType() == HitResult.Type.MISS
				&& traveled < range
				&& ring.tickCount <= MAX_TICKS;
	}

	/**
	 * Bend toward the nearest foe ahead of the ring.
	 */
	private void steer(SmokeRingEntity ring) {
		Vec3 motion = ring.getDeltaMovement();
		double speed = motion.length();
		// A ring that is nearly stationary has no usable heading, so it is left alone.
		if (speed < 0.0001) {
			return;
		}
		Vec3 heading = motion.normalize();

		// Only foes of the owner that have not been struck yet.
		LivingEntity target = ring.level().getEntitiesOfClass(LivingEntity.class,
						ring.getBoundingBox().inflate(FormConfig.HOMING_REACH.get()),
						e -> e.isAlive() && !e.isSpectator() && !struck.contains(e.getUUID())
								&& PageTargets.accepts(PageTarget.FOE, owner, e)
								&& e.getBoundingBox().getCenter().subtract(ring.position()).normalize()
								.dot(heading) > AHEAD)
				.stream()
				.min(Comparator.comparingDouble(e -> e.distanceToSqr(ring)))
				.orElse(null);
		if (target == null) {
			return;
		}

		Vec3 wanted = target.getBoundingBox().getCenter().subtract(ring.position()).normalize();
		// Clamped: however high homing is, a ring turns rather than flipping.
		double turn = Math.min(1.0, FormConfig.HOMING_TURN_PCT.getAsInt() / 100.0 * homing);
		Vec3 course = heading.scale(1.0 - turn).add(wanted.scale(turn)).normalize();
		// Only the direction changes; the speed is kept as it was.
		ring.setDeltaMovement(course.scale(speed));
		ring.face(course);
	}
}
