package net.norralix.quasium.api;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Fired when the ritual whose registry id is {@link #ritualId()} completes at
 * {@link #center()}.
 *
 * <p>Server-only and observe-only.
 */
public class RitualCompleteEvent extends Event {

	private final ServerLevel level;
	private final BlockPos center;
	private final ResourceLocation ritualId;
	private final List<ServerPlayer> participants;

	public RitualCompleteEvent(ServerLevel level, BlockPos center, ResourceLocation ritualId,
							   List<ServerPlayer> participants) {
		this.level = level;
		this.center = center;
		this.ritualId = ritualId;
		// Snapshot: later changes to the caller's list do not show here. List.copyOf throws on a
		// null list or null element.
		this.participants = List.copyOf(participants);
	}

	public ServerLevel level() {
		return this.level;
	}

	public BlockPos center() {
		return this.center;
	}

	/** The completed ritual's id. */
	public ResourceLocation ritualId() {
		return this.ritualId;
	}

	/** The players taking part in the ritual, as an unmodifiable copy. */
	public List<ServerPlayer> participants() {
		// Unmodifiable; add or remove throws UnsupportedOperationException.
		return this.participants;
	}
}
