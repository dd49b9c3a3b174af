package net.norralix.quasium.ritual.brazier;

import net.minecraft.nbt.CompoundTag;
import net.norralix.quasium.ritual.RitualMath;

// The brazier's beat: anchored at an origin in game time, with the beat period and the hit window given in milliseconds.
public record RitualPulse(long origin, int periodMs, int windowMs) {

	/**
	 * Converts the millisecond period into ticks so it can be compared with game time.
	 */
	public double period() {
		return RitualMath.ticks(periodMs);
	}

	// Game time elapsed since the pulse's origin.
	public double runTime(double gameTime) {
		return gameTime - origin;
	}

	// Index of the last whole beat that has fallen.
	public long lastPulse(double gameTime) {
		// floor rather than a cast keeps times before the origin negative: -0.5 beats gives -1,
		// not 0.
		return (long) Math.floor(runTime(gameTime) / period());
	}

	// Position within the current beat, in [0, 1).
	public double phase(double gameTime) {
		double beats = runTime(gameTime) / period();

		// Stays in [0, 1) before the origin as well: -0.25 beats gives 0.75.
		return beats - Math.floor(beats);
	}

	// Whether a press at this game time lands within the beat window.
	public boolean onBeat(double gameTime) {
		return RitualMath.onBeat(runTime(gameTime), period(), windowMs);
	}

	CompoundTag save() {
		CompoundTag tag = new CompoundTag();

		tag.putLong("Origin", origin);
		tag.putInt("PeriodMs", periodMs);
		tag.putInt("WindowMs", windowMs);

		return tag;
	}

	static RitualPulse load(CompoundTag tag) {
		// A missing or zero period becomes 1 ms so the beat maths never divides by zero; the
		// window is read as is.
		return new RitualPulse(tag.getLong("Origin"), Math.max(1, tag.getInt("PeriodMs")), tag.getInt("WindowMs"));
	}
}
