package net.norralix.quasium.magic.page.spirit;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * What a spirit flies by, resolved once from its spell and quality.
 *
 * @param spellId     the spell it carries
 * @param power       the effect power
 * @param speed       the flight speed
 * @param turn        maximum degrees the heading turns each server tick
 * @param search      the radius it searches for targets
 * @param launchTicks the length of the launch
 * @param lifeTicks   the lifetime in ticks
 * @param guardTicks  the guard duration in ticks
 * @param tauntTicks  the taunt duration in ticks
 * @param heals       whether it seeks wounded allies instead of foes
 * @param silent      flies without the squeak
 * @param color       its colour
 * @param note        the voice it squeaks in, or null for none
 */
record SpiritOrders(
		ResourceLocation spellId,
		float power,
		double speed, double turn, double search,
		int launchTicks, int lifeTicks, int guardTicks, int tauntTicks,
		boolean heals, boolean silent,
		int color, @Nullable NoteType note) {

	/**
	 * The note as a byte: 0 for none, else 1 + the note's ordinal.
	 */
	byte face() {
		// Offsetting by one frees 0 for "no note", so the first NoteType constant is 1. Reordering
		// the constants changes these bytes.
		return (byte) (note == null ? 0 : note.ordinal() + 1);
	}

	public @Nullable NoteType note() {
		return note;
	}
}
