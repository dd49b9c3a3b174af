package net.norralix.quasium.magic;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Blends note amounts. Pure map math, no game types. */
public final class NoteMix {

	private NoteMix() {
	}

	/**
	 * Sum several note maps and keep {@code percent} of the sum, split across {@code outputs}
	 * items. A blend that would round to nothing keeps 1 ml of its strongest note.
	 */
	public static Map<NoteType, Integer> blend(Collection<Map<NoteType, Integer>> parts, int outputs, int percent) {
		EnumMap<NoteType, Integer> sum = new EnumMap<>(NoteType.class);
		parts.forEach(part -> part.forEach((note, ml) -> sum.merge(note, ml, Integer::sum)));

		EnumMap<NoteType, Integer> blended = new EnumMap<>(NoteType.class);
		// outputs of zero or less count as 1. For example, percent 50 with 4 outputs gives a share
		// of 0.125.
		double share = percent / 100.0 / Math.max(1, outputs);
		sum.forEach((note, ml) -> {
			// With a share of 0.125, 20 ml gives 2.5, which Math.round turns into 3. Amounts that
			// round to 0 are dropped.
			int amount = (int) Math.round(ml * share);
			if (amount > 0) {
				blended.put(note, amount);
			}
		});

		// A faint blend keeps at least 1 ml of its strongest note.
		if (blended.isEmpty() && !sum.isEmpty()) {
			// For example, {A:1, B:3} at 10% rounds to nothing, so the result is {B:1}.
			blended.put(dominant(sum), 1);
		}
		return blended;
	}

	/** One note map scaled to {@code percent}. */
	public static Map<NoteType, Integer> weaken(Map<NoteType, Integer> notes, int percent) {
		return blend(List.of(notes), 1, percent);
	}

	/** Adds {@code ml} of {@code note} to a copy of {@code notes}. A non-positive {@code ml} returns
	 * the notes as they were. */
	public static Map<NoteType, Integer> plus(Map<NoteType, Integer> notes, NoteType note, int ml) {
		if (ml <= 0) {
			// Returns the same map rather than a copy.
			return notes;
		}
		EnumMap<NoteType, Integer> raised = new EnumMap<>(NoteType.class);
		raised.putAll(notes);
		raised.merge(note, ml, Integer::sum);
		return raised;
	}

	/**
	 * Caps each note at {@code perNote} and drops non-positive ones, then scales all notes down
	 * together when their total exceeds {@code totalCap}.
	 */
	public static Map<NoteType, Integer> limit(Map<NoteType, Integer> notes, int perNote, int totalCap) {
		EnumMap<NoteType, Integer> capped = new EnumMap<>(NoteType.class);
		notes.forEach((note, ml) -> {
			// Non-positive amounts are dropped before the cap.
			if (ml > 0) {
				capped.put(note, Math.min(perNote, ml));
			}
		});

		int total = capped.values().stream().mapToInt(Integer::intValue).sum();
		// A totalCap of zero or less still shrinks the notes to a total of 1.
		if (total <= totalCap) {
			return capped;
		}

		// Proportional shrink by largest remainder (Hamilton's method), so the shares add up to
		// the target exactly.
		return shrink(capped, total, Math.max(1, totalCap));
	}

	private static Map<NoteType, Integer> shrink(EnumMap<NoteType, Integer> notes, int total, int target) {
		EnumMap<NoteType, Integer> shrunk = new EnumMap<>(NoteType.class);
		EnumMap<NoteType, Double> rest = new EnumMap<>(NoteType.class);
		notes.forEach((note, ml) -> {
			// With {A:6, B:3, C:1}, a total of 10 and a target of 7, the exact shares are 4.2, 2.1
			// and 0.7. The floors 4, 2 and 0 leave 1 unit missing, which goes to C. The result is
			// {A:4, B:2, C:1}.
			double exact = (double) ml * target / total;
			shrunk.put(note, (int) exact);
			rest.put(note, exact - (int) exact);
		});

		int missing = target - shrunk.values().stream().mapToInt(Integer::intValue).sum();
		// Spare units past the floors go to the largest remainders (ties in note order, which the
		// EnumMap already guarantees).
		rest.entrySet().stream()
				.sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
				.limit(missing)
				.forEach(entry -> shrunk.merge(entry.getKey(), 1, Integer::sum));

		// Notes whose share stayed at zero are dropped.
		shrunk.values().removeIf(ml -> ml <= 0);
		return shrunk;
	}

	/** First note to reach the highest amount, in declaration order on ties, so derivation never
	 * depends on map iteration luck. */
	private static NoteType dominant(Map<NoteType, Integer> sum) {
		NoteType best = null;
		for (Map.Entry<NoteType, Integer> entry : sum.entrySet()) {
			// The strict comparison keeps the earlier note on ties.
			if (best == null || entry.getValue() > sum.get(best)) {
				best = entry.getKey();
			}
		}
		return best;
	}
}
