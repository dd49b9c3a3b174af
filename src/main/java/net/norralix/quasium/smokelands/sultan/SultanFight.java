package net.norralix.quasium.smokelands.sultan;

import java.util.ArrayList;
import java.util.List;

/**
 * The fight itself, as plain numbers — no Minecraft types. The boss asks it once a
 * tick what to do and gets back zero or more {@link Move}s for the tick that just ended.
 *
 * Two clocks run: the ATTACK clock (rings, inhales, and from phase two clouds and summons)
 * and, in phase three, the BURNOUT clock.
 */
public final class SultanFight {

	/** Ticks before the first volley of rings. */
	private static final int FIRST_RINGS = 40;
	/** Ticks between drain pulses during an inhale. */
	private static final int PULSE = 20;

	public enum Move {
		RINGS,
		INHALE_START,
		/** A drain pulse, on a steady beat through the inhale. */
		INHALE_PULSE,
		INHALE_END,
		CLOUD,
		SUMMON,
		/** The vulnerable window opens. */
		BURNOUT,
		/** The vulnerable window closed without a dousing. */
		BLAST,
		/** The stun wore off. */
		STUN_END
	}

	/** Timings of the fight in ticks, and the phase thresholds. */
	public record Rules(
			// Phase thresholds — percent of max health.
			int phaseTwoPct,
			int phaseThreePct,
			int ringTicks,
			int inhaleEveryTicks,
			int inhaleTicks,
			int cloudTicks,
			int summonTicks,
			int burnoutTicks,
			int vulnerableTicks,
			int stunTicks) {

		/** Scales the inhale interval and the vulnerable window by the given percentages, at least one tick each. */
		public Rules hastened(int inhaleEveryPct, int vulnerablePct) {
			return new Rules(phaseTwoPct, phaseThreePct,
					ringTicks, Math.max(1, inhaleEveryTicks * inhaleEveryPct / 100),
					inhaleTicks, cloudTicks, summonTicks, burnoutTicks,
					Math.max(1, vulnerableTicks * vulnerablePct / 100), stunTicks);
		}
	}

	private final Rules rules;

	private int phase = 1;
	private int toRings = FIRST_RINGS;
	private int toInhale;
	private int inhaleLeft;
	private int toCloud, toSummon;
	private int toBurnout, vulnerableLeft;
	private int stunLeft;

	public SultanFight(Rules rules) {
		this.rules = rules;
		this.toInhale = rules.inhaleEveryTicks();
	}

	/** Health decides the phase — entering one changes the rhythm of every move already running. */
	public static int phaseFor(float fraction, Rules rules) {
		if (fraction > rules.phaseTwoPct()) return 1;
		if (fraction > rules.phaseThreePct()) return 2;
		return 3;
	}

	/** Advance one tick. */
	public List<Move> tick(float fraction) {
		List<Move> moves = new ArrayList<>();
		// Phase is updated before the stun check, so a phase change during a stun takes effect at
		// once.
		enter(phaseFor(fraction, rules));

		// While stunned only the stun counts down.
		if (stunLeft > 0) {
			// STUN_END comes on the tick the stun reaches zero; the clocks resume on the next
			// tick.
			if (--stunLeft == 0) moves.add(Move.STUN_END);
			return moves;
		}

		// ----- the attack clock -----
		if (--toRings <= 0) {
			toRings = rules.ringTicks();
			moves.add(Move.RINGS);
		}
		breathe(moves);

		if (phase >= 2) {
			if (--toCloud <= 0) {
				toCloud = rules.cloudTicks();
				moves.add(Move.CLOUD);
			}
			if (--toSummon <= 0) {
				toSummon = rules.summonTicks();
				moves.add(Move.SUMMON);
			}
		}

		// ----- the burnout clock -----
		if (phase == 3) burn(moves);
		return moves;
	}

	private void enter(int newPhase) {
		if (newPhase == phase) return;
		// Phase one has only rings and inhales; clouds and summons start here.
		if (newPhase >= 2 && phase < 2) {
			toCloud = rules.cloudTicks();
			// The first summon comes after half its interval, sooner than later ones.
			toSummon = rules.summonTicks() / 2;
		}
		// Phase three reaches its first burnout sooner.
		if (newPhase == 3) toBurnout = rules.burnoutTicks() / 3;
		// Leaving phase three closes any open window.
		if (newPhase < 3) vulnerableLeft = 0;
		phase = newPhase;
	}

	private void breathe(List<Move> moves) {
		if (inhaleLeft > 0) {
			inhaleLeft--;
			// elapsed runs from 1 up to inhaleTicks. With 60 ticks, pulses fall at 20, 40 and 60,
			// and the last pulse shares a tick with INHALE_END.
			int elapsed = rules.inhaleTicks() - inhaleLeft;
			if (elapsed % PULSE == 0) moves.add(Move.INHALE_PULSE);
			if (inhaleLeft == 0) moves.add(Move.INHALE_END);
		}
		if (--toInhale <= 0) {
			toInhale = rules.inhaleEveryTicks();
			// A new start resets inhaleLeft, so an inhale still running is cut short without an
			// INHALE_END.
			inhaleLeft = rules.inhaleTicks();
			moves.add(Move.INHALE_START);
		}
	}

	private void burn(List<Move> moves) {
		if (vulnerableLeft > 0) {
			// The window ran out undoused: blast.
			if (--vulnerableLeft == 0) {
				toBurnout = rules.burnoutTicks();
				moves.add(Move.BLAST);
			}
			// The burnout countdown pauses while a window is open.
			return;
		}
		if (--toBurnout <= 0) {
			vulnerableLeft = rules.vulnerableTicks();
			moves.add(Move.BURNOUT);
		}
	}

	/** Ends an open vulnerable window and stuns him; false when no window is open. */
	public boolean douse() {
		if (vulnerableLeft <= 0) return false;
		vulnerableLeft = 0;
		toBurnout = rules.burnoutTicks();
		// A dousing also cancels any inhale and restarts the inhale interval.
		inhaleLeft = 0;
		toInhale = rules.inhaleEveryTicks();
		stunLeft = rules.stunTicks();
		return true;
	}

	public Rules rules() {
		return rules;
	}

	public int phase() {
		return phase;
	}

	/** Inhaling and not stunned. */
	public boolean inhaling() {
		return inhaleLeft > 0 && stunLeft == 0;
	}

	public boolean vulnerable() {
		return vulnerableLeft > 0;
	}

	public boolean stunned() {
		return stunLeft > 0;
	}
}
