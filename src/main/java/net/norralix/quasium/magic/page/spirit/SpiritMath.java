package net.norralix.quasium.magic.page.spirit;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * The spirit's numbers as pure functions: how hard it may turn, how long it lives, how fast it ages and how it squeaks.
 */
public final class SpiritMath {
	private static final Vec3 UP = new Vec3(0, 1, 0);
	private static final Vec3 EAST = new Vec3(1, 0, 0);

	private SpiritMath() {
	}

	/**
	 * Rotate the current heading towards the wanted direction by at most {@code maxDegrees}.
	 *
	 * @param heading    the direction it is flying now
	 * @param wanted     the direction it wants to fly
	 * @param maxDegrees the most it may turn this tick
	 * @return a unit vector between the two, no further from {@code heading} than the cap
	 */
	public static Vec3 turn(Vec3 heading, Vec3 wanted, double maxDegrees) {
		Vec3 from = heading.normalize();
		Vec3 to = wanted.normalize();
		// Rounding can push the dot product slightly past ±1, and acos would then return NaN, so
		// it is clamped first.
		double cos = Mth.clamp(from.dot(to), -1.0, 1.0);
		double max = Math.toRadians(maxDegrees);
		// Within the cap the spirit snaps straight onto the wanted direction.
		if (Math.acos(cos) <= max) return to;

		// Perpendicular part of the wanted direction; for an exact reversal any perpendicular will do.
		Vec3 side = to.subtract(from.scale(cos));
		// When heading and wanted are parallel or opposite, the side part vanishes. Crossing with
		// UP fails for a near-vertical heading, so EAST is used there instead.
		if (side.lengthSqr() < 1.0E-8) side = from.cross(Math.abs(from.y) < 0.9 ? UP : EAST);
		// Rotates exactly the cap angle in the plane of heading and side. Side is perpendicular to
		// heading and normalized, so the result stays unit length.
		return from.scale(Math.cos(max)).add(side.normalize().scale(Math.sin(max)));
	}

	/**
	 * The base turn cap, raised by homing and by stars, each as a percentage.
	 */
	public static double turnDegrees(double base, float homing, int stars, int homingPct, int starPct) {
		// Example: base 10, homing 0.5 at 40%, 2 stars at 10% gives 10 × 1.2 × 1.2 = 14.4 degrees.
		return base * (1 + homing * homingPct / 100.0) * (1 + stars * starPct / 100.0);
	}

	/**
	 * The lifetime in ticks, each star adding {@code starSeconds}.
	 */
	public static int lifeTicks(float lifetimeSeconds, int stars, int starSeconds) {
		// Seconds become ticks at 20 per second. Example: 3 s plus 2 stars × 1 s gives 100 ticks.
		return Math.round((lifetimeSeconds + stars * starSeconds) * 20);
	}

	/**
	 * How much one tick ages the spirit; in rain the lifetime shrinks to {@code rainLifePct} percent.
	 */
	public static float ageStep(boolean inRain, int rainLifePct) {
		// Example: rainLifePct 50 ages the spirit 2 per tick, so it lasts half as long. This is
		// float division, so 0 yields Infinity rather than an exception.
		return inRain ? 100f / rainLifePct : 1f;
	}

	/**
	 * The power of each spirit when more than one is launched.
	 */
	public static float flockPower(float power, int count, int copyPowerPct) {
		return count > 1 ? power * copyPowerPct / 100f : power;
	}

	/**
	 * The squeak's pitch, a semitone offset from normal pitch chosen by the note.
	 *
	 * @param note the note;
	 *             null gives two semitones up
	 * @return the pitch modifier
	 */
	public static float squeakPitch(@Nullable NoteType note) {
		// The case null arm handles a null note inside the switch. Without it, switching on null
		// throws.
		int semitones = switch (note) {
			case EMBER -> 0;
			case ASH -> -3;
			case RESIN -> -5;
			case NECTAR -> 4;
			case DEW -> 7;
			case MENTHOL -> 9;
			case null -> 2;
		};
		// Equal temperament: 7 semitones gives 2^(7/12) ≈ 1.498, and −3 gives ≈ 0.841.
		return (float) Math.pow(2.0, semitones / 12.0);
	}
}
