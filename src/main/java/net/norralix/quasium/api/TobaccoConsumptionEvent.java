package net.norralix.quasium.api;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired before a player's smoked tobacco units are counted toward overdose and tolerance.
 * Cancellable; the unit count may be edited.
 */
public class TobaccoConsumptionEvent extends Event implements ICancellableEvent {

	private final ServerPlayer player;
	private int units;

	public TobaccoConsumptionEvent(ServerPlayer player, int units) {
		this.player = player;
		this.units = units;
	}

	public ServerPlayer player() {
		return this.player;
	}

	/** Tobacco units consumed. */
	public int units() {
		return this.units;
	}

	/**
	 * Not clamped: a count of zero or less is discarded by the poster.
	 */
	public void setUnits(int units) {
		this.units = units;
	}
}
