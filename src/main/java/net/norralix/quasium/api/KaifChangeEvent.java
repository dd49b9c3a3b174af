package net.norralix.quasium.api;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired before a player's Kaif changes, for positive and negative deltas alike.
 * Cancellable; the delta may be edited.
 */
public class KaifChangeEvent extends Event implements ICancellableEvent {

	private final Player player;
	private final int before;
	/**
	 * Only the delta is mutable; player and before stay fixed for every listener.
	 */
	private int delta;

	public KaifChangeEvent(Player player, int before, int delta) {
		this.player = player;
		this.before = before;
		this.delta = delta;
	}

	public Player player() {
		return this.player;
	}

	/** Kaif before the change. */
	public int before() {
		return this.before;
	}

	/** Signed change: positive is Kaif gained, negative Kaif lost. */
	public int delta() {
		return this.delta;
	}

	/**
	 * Not clamped: a listener may set zero or flip the sign of the change.
	 */
	public void setDelta(int delta) {
		this.delta = delta;
	}
}
