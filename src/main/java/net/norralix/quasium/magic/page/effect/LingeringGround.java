package net.norralix.quasium.magic.page.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.page.PageTarget;
import net.norralix.quasium.magic.page.PageTargets;

import org.jetbrains.annotations.Nullable;

/**
 * Timed ground effects, both expiring in game time:
 * <ul>
 *   <li>{@link #place} tracks a placed block and restores the given state once its time is up. Restores are skipped
 *       when the block has changed or its chunk is not loaded.</li>
 *   <li>{@link #slick} marks a circle of ground; every 5 ticks grounded foes of the caster standing in it are made
 *       slippery for a short while.</li>
 * </ul>
 */
final class LingeringGround {

	private static final int SLICK_EVERY_TICKS = 5;

	private static final int SLIPPERY_TICKS = 10;

	private static final double SLICK_HEIGHT = 1.5;

	private record Placed(ResourceKey<Level> dimension, BlockPos pos, Block block, BlockState restore, long until) {
	}

	private record Slick(ResourceKey<Level> dimension, Vec3 center, float radius, long until, @Nullable UUID caster) {
	}

	/**
	 * These lists are static and shared across all dimensions; each entry carries its own
	 * dimension. They persist until clear() is called.
	 */
	private static final List<Placed> PLACED = new ArrayList<>();

	private static final List<Slick> SLICKS = new ArrayList<>();

	private LingeringGround() {
	}

	static void place(ServerLevel level, BlockPos pos, BlockState restore, int ticks) {
		// This records the block now at pos as the placed block, so call it after placing. The
		// restore happens only if that block is still there.
		PLACED.add(new Placed(level.dimension(), pos.immutable(), level.getBlockState(pos).getBlock(), restore,
				level.getGameTime() + ticks));
	}

	static void slick(ServerLevel level, Vec3 center, float radius, int ticks, @Nullable ServerPlayer caster) {
		// The caster is kept as a UUID and looked up on each pass. An offline caster is passed on
		// as null.
		SLICKS.add(new Slick(level.dimension(), center, radius, level.getGameTime() + ticks, caster == null ? null : caster.getUUID()));
	}

	/**
	 * Restores placed blocks that are due, and every few ticks applies the slicks, dropping the spent ones.
	 */
	static void tick(MinecraftServer server) {
		// Returning true removes the entry, whether it was restored or dropped.
		PLACED.removeIf(placed -> restoreIfDue(server, placed));
		if (server.getTickCount() % SLICK_EVERY_TICKS == 0) {
			// Expiry is checked only on these passes, so a slick can last up to 4 ticks past its
			// until.
			SLICKS.removeIf(slick -> !holds(server, slick));
		}
	}

	static void clear() {
		PLACED.clear();
		SLICKS.clear();
	}

	private static boolean restoreIfDue(MinecraftServer server, Placed placed) {
		ServerLevel level = server.getLevel(placed.dimension());
		if (level == null) {
			// If the dimension no longer exists, the entry is dropped without restoring anything.
			return true;
		}
		if (level.getGameTime() < placed.until()) {
			return false;
		}
		// Only restore while the placed block is still there, never over whatever replaced it.
		if (level.isLoaded(placed.pos()) && level.getBlockState(placed.pos()).is(placed.block())) {
			level.setBlockAndUpdate(placed.pos(), placed.restore());
		}
		return true;
	}

	private static boolean holds(MinecraftServer server, Slick slick) {
		ServerLevel level = server.getLevel(slick.dimension());
		if (level == null || level.getGameTime() >= slick.until()) {
			return false;
		}
		ServerPlayer caster = slick.caster() == null ? null : server.getPlayerList().getPlayer(slick.caster());
		Vec3 center = slick.center();
		// Squared radius, compared against the horizontal distance only.
		double reach = slick.radius() * slick.radius();
		for (LivingEntity walker : level.getEntitiesOfClass(LivingEntity.class,
				new AABB(center, center).inflate(slick.radius(), SLICK_HEIGHT, slick.radius()))) {
			double dx = walker.getX() - center.x;
			double dz = walker.getZ() - center.z;
			if (dx * dx + dz * dz > reach || !walker.onGround() || !PageTargets.accepts(PageTarget.FOE, caster, walker)) {
				continue;
			}
			// 10 ticks of slippery, renewed every 5-tick pass, keeps the effect on without a break
			// while the target stays in the slick. It wears off within 10 ticks of leaving. The
			// effect is non-ambient, has no particles, and shows an icon.
			walker.addEffect(new MobEffectInstance(HeartRegistry.SLIPPERY, SLIPPERY_TICKS, 0, false, false, true));
		}
		// Particles are sent on every pass for as long as the slick holds.
		level.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 0.1, center.z,
				3, slick.radius() / 2.0F, 0.02, slick.radius() / 2.0F, 0.0);
		return true;
	}
}
