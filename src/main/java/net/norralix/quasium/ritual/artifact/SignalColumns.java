/*
 * Keeps a shared list of smoke columns, each with its dimension, base and expiry game time. raise
 * adds one. On each server level tick, that dimension's expired columns are dropped, and every
 * fifth game tick a stack of signal smoke particles is sent for each column in the level to each
 * of its players. The list is cleared when the server stops.
 */
package net.norralix.quasium.ritual.artifact;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.norralix.quasium.ritual.RitualConfig;

/**
 * The signal pipe's smoke columns: each lasts a configured time and is drawn with
 * CAMPFIRE_SIGNAL_SMOKE every few ticks for the players of its dimension.
 */
@EventBusSubscriber(modid = "quasium")
public final class SignalColumns {
	private static final int PUFF_EVERY_TICKS = 5;
	/**
	 * Vertical gap in blocks between puffs within one column.
	 */
	private static final int STEP_BLOCKS = 4;

	private static final List<Column> ACTIVE = new ArrayList<>();

	private SignalColumns() {}

	private record Column(ResourceKey<Level> dimension, BlockPos base, long until) {}

	public static void raise(ServerLevel level, BlockPos base) {
		// Seconds become ticks at 20 per second, so 30 s ends 600 ticks after the raise. A second
		// raise at the same base adds another column rather than extending the first.
		ACTIVE.add(new Column(level.dimension(), base.immutable(), level.getGameTime() + RitualConfig.SIGNAL_PIPE_COLUMN_SEC.getAsInt() * 20L));
	}

	public static boolean standing(ServerLevel level, BlockPos base) {
		return ACTIVE.stream().anyMatch(column ->
			column.dimension() == level.dimension() && column.base().equals(base));
	}

	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Post event) {
		if (!(event.getLevel() instanceof ServerLevel level) || ACTIVE.isEmpty()) return;
		long now = level.getGameTime();
		// Only this level's columns are expired, because each level is compared against its own
		// game time.
		ACTIVE.removeIf(column -> column.dimension() == level.dimension() && column.until() < now);
		if (now % PUFF_EVERY_TICKS != 0) return;
		int height = RitualConfig.SIGNAL_PIPE_HEIGHT.getAsInt();
		for (Column column : ACTIVE) {
			if (column.dimension() != level.dimension()) continue;
			for (ServerPlayer player : level.players()) {
				// Puffs at 1, 1+4 and so on up to the height: a height of 10 puffs at 1, 5 and 9.
				for (int rise = 1; rise <= height; rise += STEP_BLOCKS)
					level.sendParticles(player, ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
						column.base().getX() + 0.5D, column.base().getY() + rise, column.base().getZ() + 0.5D,
						1, 0.15D, 0.4D, 0.15D, 0.01);
			}
		}
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		// Without this, the static list would carry columns into the next server started in the
		// same process.
		ACTIVE.clear();
	}
}
