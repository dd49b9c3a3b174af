package net.norralix.quasium.magic.page.spirit;

import java.util.Comparator;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PageEffect;
import net.norralix.quasium.magic.page.PageTarget;
import net.norralix.quasium.magic.page.PageTargets;

import org.jetbrains.annotations.Nullable;

/**
 * What the spirit reads as a foe and as an ally.
 */
final class SpiritTargets {
	/**
	 * Squared distance a shot must have moved since last tick to count as flying.
	 */
	private static final double MIN_SHOT_STEP_SQR = 0.01;

	private SpiritTargets() {
	}

	/**
	 * Whether every heart of the page is an ally or support effect.
	 *
	 * @param page the casting's page
	 * @return whether the page has hearts and all of them aim at allies or support
	 */
	static boolean heals(CompiledPage page) {
		// Without this check a page with no hearts would pass the loop and count as healing.
		if (page.hearts().isEmpty()) return false;
		PageCatalog catalog = PageCatalog.get();
		for (String id : page.hearts()) {
			PageEffect effect = catalog.effect(id);
			// An effect id missing from the catalog makes the page a non-healer.
			if (effect == null || (effect.target() != PageTarget.ALLY && effect.target() != PageTarget.SUPPORT))
				return false;
		}
		return true;
	}

	/**
	 * The living entity the player is looking at within reach, not seen through blocks.
	 *
	 * @param player the caster
	 * @param reach  the distance to look
	 * @return the entity under the gaze;
	 * null for block, air, or nothing living within reach
	 */
	@Nullable
	static LivingEntity lookedAt(ServerPlayer player, double reach) {
		Vec3 eye = player.getEyePosition();
		Vec3 end = eye.add(player.getLookAngle().scale(reach));

		// The ray is cut at the first solid block, ignoring fluids, so entities behind walls are
		// not picked.
		BlockHitResult wall = player.level().clip(
				new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (wall.getType() != HitResult.Type.MISS) end = wall.getLocation();

		// The search box is widened by 1 so entities poking into the ray are found. Each entity's
		// box is then grown by 0.3 for the hit test.
		EntityHitResult hit = ProjectileUtil.getEntityHitResult(player.level(), player, eye, end,
				new AABB(eye, end).inflate(1.0),
				entity -> entity instanceof LivingEntity living
						&& living.isAlive() && !entity.isSpectator() && !(entity instanceof HookahSpirit),
				0.3f);
		// The filter admits only LivingEntity, so the cast holds.
		return hit == null ? null : (LivingEntity) hit.getEntity();
	}

	/**
	 * The target to steer towards: for a healing spirit the looked-at or most hurt wounded ally;
	 * otherwise the looked-at foe, then the owner's last attacker, then the nearest unowned enemy in sight.
	 *
	 * @param spirit the spirit looking
	 * @param owner  whose it is
	 * @param looked the entity the caster is looking at, or null
	 * @param heals  whether the spirit heals
	 * @param reach  the search radius
	 * @return the entity to steer towards, or null
	 */
	@Nullable
	static LivingEntity find(HookahSpirit spirit, ServerPlayer owner, @Nullable LivingEntity looked, boolean heals, double reach) {
		// A healing spirit never falls back to foes, even when no ally is wounded.
		if (heals) return wounded(spirit, owner, looked, reach);

		// A null looked is rejected inside foe, through reachable.
		if (foe(spirit, owner, looked, reach)) return looked;

		// Null or stale when nothing hit the owner recently; foe rechecks range and liveness.
		LivingEntity attacker = owner.getLastHurtByMob();
		if (foe(spirit, owner, attacker, reach)) return attacker;

		// The box is a cube, and foe's distance check trims it to a sphere. Enemies with any owner
		// are left out, and the nearest one in sight wins.
		return spirit.level().getEntitiesOfClass(LivingEntity.class, spirit.getBoundingBox().inflate(reach),
						living -> living instanceof Enemy
								&& !ownedByAnyone(living)
								&& foe(spirit, owner, living, reach)
								&& spirit.hasLineOfSight(living)).stream()
				.min(Comparator.comparingDouble(living -> living.distanceToSqr(spirit)))
				.orElse(null);
	}

	/**
	 * Whether a chosen target still qualifies.
	 *
	 * @param spirit the spirit looking
	 * @param owner  whose it is
	 * @param target the chosen entity
	 * @param heals  whether the spirit heals
	 * @param reach  the search radius
	 * @return whether the spirit should keep it
	 */
	static boolean keeps(HookahSpirit spirit, ServerPlayer owner, LivingEntity target, boolean heals, double reach) {
		// Rechecks the same rules used to choose the target, so one that dies, leaves range or is
		// healed to full is dropped.
		return heals
				? woundedAlly(spirit, owner, target, reach)
				: foe(spirit, owner, target, reach);
	}

	/**
	 * The nearest moving shot, not fired by an ally, that is closing on its owner within reach.
	 *
	 * @param owner the caster being guarded
	 * @param reach the guard radius
	 * @return the shot to intercept, or null
	 */
	@Nullable
	static Projectile incoming(ServerPlayer owner, double reach) {
		Vec3 center = owner.getBoundingBox().getCenter();
		// The box reaches twice the radius so shots still outside reach but about to enter are
		// gathered; threatens keeps only those whose next position falls within reach.
		return owner.level().getEntitiesOfClass(Projectile.class, owner.getBoundingBox().inflate(reach * 2.0),
						shot -> threatens(owner, shot, center, reach)).stream()
				.min(Comparator.comparingDouble(shot -> shot.distanceToSqr(center)))
				.orElse(null);
	}

	/**
	 * Whether a moving shot not fired by an ally will be closer to the center next tick, and within reach of it.
	 */
	private static boolean threatens(ServerPlayer owner, Projectile shot, Vec3 center, double reach) {
		// Shots that moved under 0.1 blocks (0.1² = 0.01) since last tick, such as stuck arrows,
		// are ignored.
		if (shot.isRemoved() || shot.position().distanceToSqr(shot.xo, shot.yo, shot.zo) < MIN_SHOT_STEP_SQR) return false;

		Entity shooter = shot.getOwner();
		// Shots with no living shooter still count as threats.
		if (shooter instanceof LivingEntity living && PageTargets.isAlly(owner, living)) return false;

		double now = shot.position().distanceToSqr(center);
		double next = shot.position().add(shot.getDeltaMovement()).distanceToSqr(center);
		// next < now means closing in. Example: reach 4 requires next squared distance ≤ 16.
		return next < now && next <= reach * reach;
	}

	private static @Nullable LivingEntity wounded(HookahSpirit spirit, ServerPlayer owner,
	                                              @Nullable LivingEntity looked, double reach) {
		if (woundedAlly(spirit, owner, looked, reach)) return looked;

		return spirit.level().getEntitiesOfClass(LivingEntity.class, spirit.getBoundingBox().inflate(reach),
						living -> woundedAlly(spirit, owner, living, reach)).stream()
				// Lowest health fraction first.
				.min(Comparator.comparingDouble(living -> living.getHealth() / living.getMaxHealth()))
				.orElse(null);
	}

	private static boolean foe(HookahSpirit spirit, ServerPlayer owner, @Nullable LivingEntity target, double reach) {
		return reachable(spirit, target, reach) && PageTargets.accepts(PageTarget.FOE, owner, target);
	}

	private static boolean woundedAlly(HookahSpirit spirit, ServerPlayer owner, @Nullable LivingEntity target, double reach) {
		return reachable(spirit, target, reach)
				&& PageTargets.isAlly(owner, target)
				&& target.getHealth() < target.getMaxHealth();
	}

	private static boolean reachable(HookahSpirit spirit, @Nullable LivingEntity target, double reach) {
		// Targets in water are excluded. The level check comes before distance, because positions
		// in another dimension are not comparable.
		return target != null && target.isAlive() && !target.isSpectator() && !target.isInWater()
				&& !(target instanceof HookahSpirit)
				&& target.level() == spirit.level()
				&& target.distanceToSqr(spirit) <= reach * reach;
	}

	private static boolean ownedByAnyone(LivingEntity living) {
		// Any recorded owner counts, whether or not that owner is online.
		return living instanceof OwnableEntity pet && pet.getOwnerUUID() != null;
	}
}
