package net.norralix.quasium.magic.page.form;

import net.norralix.quasium.magic.CastContext;

/**
 * The {@code silent} knob of a spell: a quiet cast shows itself only every few ticks.
 */
public final class Quiet {

	/**
	 * While quiet, one tick in this many is shown.
	 */
	private static final int PUFF_EVERY_TICKS = 4;

	private Quiet() {
	}

	public static boolean of(CastContext ctx) {
		// Read from the spell itself, not from the cast knobs the way Lurk reads them.
		return ctx.spell().param("silent", 0f) > 0f;
	}

	/** Whether this tick of a quiet cast should go unseen: only every PUFF_EVERY_TICKS-th tick shows. */
	public static boolean skips(boolean quiet, int tick) {
		// Ticks 0, 4, 8 and so on are shown, and the rest are skipped.
		return quiet && tick % PUFF_EVERY_TICKS != 0;
	}

	/**
	 * How many ticks elapse between two things a cast reports: PUFF_EVERY_TICKS when quiet, else every tick.
	 */
	public static int stride(boolean quiet) {
		// A quiet cast reports every 4 ticks, so its step between reports is four times that of a
		// loud cast.
		return quiet ? PUFF_EVERY_TICKS : 1;
	}
}
