package net.norralix.quasium.api;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Fired on the server when a player's Kaif tips into a coma. Observe-only.
 */
public class KaifComaEvent extends Event {

	private final ServerPlayer player;
	/**
	 * Length of the coma in ticks. The event is not cancellable, so listeners cannot stop the
	 * coma.
	 */
	private final int durationTicks;

	public KaifComaEvent(ServerPlayer player, int durationTicks) {
		this.player = player;
		this.durationTicks = durationTicks;
	}

	public ServerPlayer player() {
		return this.player;
	}

	public int durationTicks() {
		return this.durationTicks;
	}
}
