package net.norralix.quasium.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.norralix.quasium.magic.SmokeSource;
import net.norralix.quasium.magic.Spell;

import org.jetbrains.annotations.Nullable;

/**
 * Fired before a smoke spell is cast. Listeners may adjust its costs or refuse
 * the cast with {@link #refuse(Component)}.
 */
public class SmokeCastEvent extends Event implements ICancellableEvent {

	private final ServerPlayer player;
	private final ResourceLocation spellId;
	private final Spell spell;
	private final SmokeSource source;
	private final boolean fromFlask;

	private int tobaccoUnits;
	private int essenceCost;
	/**
	 * The constructor never sets this, so it starts at 0 until a listener calls setKaifCost.
	 */
	private int kaifCost;
	/**
	 * Stays null until refuse() is called.
	 */
	private @Nullable Component refusal;

	/**
	 * Constructor values are stored as given; only the setters clamp negatives.
	 */
	public SmokeCastEvent(ServerPlayer player, ResourceLocation spellId, Spell spell,
			SmokeSource source, boolean fromFlask, int tobaccoUnits, int essenceCost) {
		this.player = player;
		this.spellId = spellId;
		this.spell = spell;
		this.source = source;
		this.fromFlask = fromFlask;
		this.tobaccoUnits = tobaccoUnits;
		this.essenceCost = essenceCost;
	}

	public ServerPlayer player() {
		return this.player;
	}

	public ResourceLocation spellId() {
		return this.spellId;
	}

	public Spell spell() {
		return this.spell;
	}

	/** What carries the smoke for this cast. */
	public SmokeSource source() {
		return this.source;
	}

	/** {@code true} when the cast was fed from a flask. */
	public boolean fromFlask() {
		return this.fromFlask;
	}

	public int tobaccoUnits() {
		return this.tobaccoUnits;
	}

	/** Negative values are clamped to zero. */
	public void setTobaccoUnits(int tobaccoUnits) {
		// For example -5 becomes 0, while 3 stays 3.
		this.tobaccoUnits = Math.max(0, tobaccoUnits);
	}

	/** The Numen toll of the cast. */
	public int essenceCost() {
		return this.essenceCost;
	}

	/** Negative values are clamped to zero. */
	public void setEssenceCost(int essenceCost) {
		this.essenceCost = Math.max(0, essenceCost);
	}

	/** The Kaif the cast will cost. */
	public int kaifCost() {
		return this.kaifCost;
	}

	/** Negative values are clamped to zero. */
	public void setKaifCost(int kaifCost) {
		this.kaifCost = Math.max(0, kaifCost);
	}

	/** Refuses the cast with the given reason and cancels the event. */
	public void refuse(Component reason) {
		this.refusal = reason;
		// A listener that calls setCanceled(true) directly leaves refusal() null, so a cancelled
		// cast may carry no reason. A later refuse() replaces an earlier reason.
		setCanceled(true);
	}

	/** The reason the cast was refused, or {@code null} when it wasn't. */
	public @Nullable Component refusal() {
		return this.refusal;
	}
}
