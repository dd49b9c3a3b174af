package net.norralix.quasium.golem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;

import org.jetbrains.annotations.Nullable;

/**
 * Walks to the nearest reachable open source water in an assigned zone, casts a line, and when
 * the bite timer runs out rolls the vanilla fishing loot table with the held rod. The wait is a
 * random window from {@code GOLEM_FISH_WAIT_*}, shortened by the rod's lure.
 */
final class FisherGoal extends Goal {
	// How close to the standing spot counts as arrived.
	private static final double REACH = 1.2;
	/**
	 * Minimum ticks between water scans in canUse, stretched by the golem's pace.
	 */
	private static final int RESCAN_TICKS = 40;
	// Ticks between ripples while waiting for a bite.
	private static final int RIPPLE_TICKS = 10;

	private final ClayGolemEntity golem;
	private final ClayTrek trek;

	private @Nullable Spot spot;
	// Game tick at which the cast line gets a bite.
	private long biteAt;
	private boolean cast; // the line is out and the bite is running
	private int nextScan;

	/** A water block to fish and the block to stand on while fishing it. */
	private record Spot(BlockPos water, BlockPos stand) {}

	FisherGoal(ClayGolemEntity golem) {
		this.golem = golem;
		this.trek = new ClayTrek(golem);
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	private boolean onDuty() {
		return this.golem.job() == GolemJob.FISHER
				&& !this.golem.savesTool()
				&& this.golem.mayWork()
				&& this.golem.hasRoom();    // a full bag casts no line
	}

	@Override
	public boolean canUse() {
		// A running program owns the body.
		if (GolemPrograms.running(this.golem)) return false;
		if (GolemSmoke.withOwner(this.golem)) return false;
		// Scans are throttled; nextScan compares against the golem's own tickCount, not game time.
		if (this.golem.tickCount < this.nextScan || !this.onDuty()) return false;
		// This is set before scanning, so a scan that finds nothing also waits the full interval.
		this.nextScan = this.golem.tickCount + this.golem.paced(RESCAN_TICKS);
		var zones = this.golem.marks(MarkType.ZONE);
		if (zones.isEmpty()) {
			this.golem.waitFor("no_zone");
			return false;
		}
		this.spot = this.findWater(zones);
		if (this.spot == null) this.golem.waitFor("no_water");
		return this.spot != null;
	}

	@Override
	public boolean canContinueToUse() {
		// A null spot, set after getting stuck, ends the goal here.
		return this.spot != null
				&& this.golem.job() == GolemJob.FISHER
				&& !this.golem.savesTool()
				&& this.golem.mood().canWork()
				&& this.golem.hasRoom()
				// The water gone from the spot ends the cast.
				&& water(this.golem.level(), this.spot.water());
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		// Needed so the bite deadline and ripple interval are checked on every tick rather than
		// every other one.
		return true;
	}

	@Override
	public void start() {
		this.cast = false;
		this.golem.note("fishing_start", this.spot.water());
		this.trek.to(Vec3.atBottomCenterOf(this.spot.stand()));
	}

	@Override
	public void stop() {
		this.spot = null;
		this.cast = false;
		this.golem.getNavigation().stop();
	}

	@Override
	public void tick() {
		var spot = this.spot;
		if (spot == null) return;
		var water = Vec3.atCenterOf(spot.water());

		this.golem.getLookControl().setLookAt(water.x, water.y, water.z);

		if (!this.trek.arrived(REACH)) {
			// No way to the shore: mark the water unreachable and give up on it.
			if (this.trek.stuck()) {
				this.golem.markUnreachable(spot.water());
				// Clearing the spot makes canContinueToUse fail, which stops the goal; the water
				// stays skipped in later scans.
				this.spot = null;
			}
			return;
		}
		// Navigation is stopped so the golem stays on the shore while the line is out.
		this.golem.getNavigation().stop();

		final var now = this.golem.level().getGameTime();
		if (!this.cast) {
			this.castLine(now);
		} else if (now >= this.biteAt) {
			this.reelIn(water);
		} else if (now % RIPPLE_TICKS == 0) {
			this.ripple(water, 1);
		}
	}

	/** Swing the line out and let the timed bite run. */
	private void castLine(long now) {
		this.cast = true;
		this.golem.swing(InteractionHand.MAIN_HAND);
		this.golem.level().playSound(null, this.golem.blockPosition(),
				SoundEvents.FISHING_BOBBER_THROW, SoundSource.NEUTRAL, 0.5F, 0.4F);

		// The wait is a random window, shortened by the rod's lure.
		var level = (ServerLevel) this.golem.level();
		// The lure reduction is given in seconds and converted to ticks at 20 per second, like the
		// min and max bounds.
		final var lure = (int) (EnchantmentHelper.getFishingTimeReduction(level, this.golem.tool(), this.golem) * 20.0F);
		final var lo = Config.GOLEM_FISH_WAIT_MIN_SECONDS.getAsInt() * 20;
		// Never invert the window if max is configured below min.
		final var hi = Math.max(lo, Config.GOLEM_FISH_WAIT_MAX_SECONDS.getAsInt() * 20);
		// Example: a window of 100–600 ticks, a roll of 110 and a lure of 100 gives 10, which is
		// raised to 20. The result is then paced.
		this.biteAt = now + this.golem.paced(Math.max(20, Mth.nextInt(this.golem.getRandom(), lo, hi) - lure));
	}

	private void reelIn(Vec3 water) {
		var level = (ServerLevel) this.golem.level();
		var rod = this.golem.tool();

		// Roll the vanilla fishing loot table with the held rod.
		var params = new LootParams.Builder(level)
				.withParameter(LootContextParams.ORIGIN, water)
				.withParameter(LootContextParams.TOOL, rod)
				.withParameter(LootContextParams.ATTACKING_ENTITY, this.golem)
				.withLuck(EnchantmentHelper.getFishingLuckBonus(level, rod, this.golem))
				.create(LootContextParamSets.FISHING);
		// The roll can come back empty; then nothing is noted and the cast still counts as a trip.
		var catches = level.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.FISHING)
				.getRandomItems(params);

		this.golem.swing(InteractionHand.MAIN_HAND);
		this.ripple(water, 6);
		level.playSound(null, this.golem.blockPosition(),
				SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.NEUTRAL, 1F, 0.9F);

		for (final var c : catches) this.golem.note("caught", c.getCount(), c.getDescriptionId());
		this.golem.takeIn(catches, this.golem.blockPosition());

		GolemTools.use(this.golem);                 // the rod takes wear
		this.golem.endHarvestTrip();
		this.cast = false;                          // cast again on the next tick
	}

	/** Bobber ripples, so a watcher can see a line is out and being worked. */
	private void ripple(Vec3 water, int count) {
		var level = (ServerLevel) this.golem.level();
		level.sendParticles(ParticleTypes.FISHING,
				water.x, water.y + 0.5, water.z, count, 0.2, 0, 0.2, 0);
		level.sendParticles(ParticleTypes.BUBBLE,
				water.x, water.y + 0.3, water.z, count, 0.2, 0.1, 0.2, 0.05);
		if (count > 1) {
			level.playSound(null, water.x, water.y, water.z,
					SoundEvents.FISHING_BOBBER_SPLASH, SoundSource.NEUTRAL, 0.4F, 1F);
		}
	}

	private @Nullable Spot findWater(List<BlockPos> zones) {
		var level = this.golem.level();
		for (var zone : zones) {
			var box = ZoneBox.of(level, zone);
			if (!ZoneBox.loaded(level, box)) continue; // unloaded -- not known empty

			// Every open source water block in the zone, nearest first, taking the first with
			// somewhere to stand beside it.
			final var bodies = new ArrayList<BlockPos>();
			for (final var pos : ZoneBox.blocks(box)) {
				// Water already marked unreachable is skipped, so a stuck shore is never retried.
				if (water(level, pos) && !this.golem.isUnreachable(pos))
					bodies.add(pos.immutable());
			}
			bodies.sort(Comparator.comparingDouble(p -> this.golem.distanceToSqr(Vec3.atCenterOf(p))));
			for (final var body : bodies) {
				final var stand = this.shore(body);
				if (stand != null) return new Spot(body, stand);
			}
		}
		return null;
	}

	private static boolean water(Level level, BlockPos pos) {
		var fluid = level.getFluidState(pos);
		return fluid.is(FluidTags.WATER) && fluid.isSource()
				&& level.getBlockState(pos.above()).isAir(); // open to the air above
	}

	/** The nearest standable block beside the water, level with it or one above. */
	private @Nullable BlockPos shore(BlockPos water) {
		// Four horizontal neighbours, each at water level and one above, make eight candidate
		// standing spots.
		return Direction.Plane.HORIZONTAL.stream().map(water::relative)
				.flatMap(edge -> Stream.of(edge, edge.above())) // a bank is a block above too
				.filter(this::standable)
				.min(Comparator.comparingDouble(p -> this.golem.distanceToSqr(Vec3.atCenterOf(p))))
				.map(BlockPos::immutable)
				.orElse(null);
	}

	private boolean standable(BlockPos pos) {
		var type = WalkNodeEvaluator.getPathTypeStatic(this.golem, pos);
		// WATER_BORDER is accepted because every block beside the water is typed that way, not as
		// WALKABLE.
		return type == PathType.WALKABLE || type == PathType.WATER_BORDER;
	}
}
