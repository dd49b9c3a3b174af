package net.norralix.quasium.magic.page.effect;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.norralix.quasium.magic.NoteType;

/**
 * A target's note memory: live marks (a per-note expiry) and the per-note hit times the
 * tolerance curve counts.
 */
final class NoteMemory {
    /**
     * Maps each note to the game tick at which its mark expires.
     */
    private final Map<NoteType, Long> marks = new EnumMap<>(NoteType.class);
    /**
     * Hit times are kept oldest first, because hit() only appends the current time. hitsSince
     * relies on that order to trim from the front.
     */
    private final Map<NoteType, Deque<Long>> hits = new EnumMap<>(NoteType.class);

    /** The live marks, with expired marks swept. */
    Set<NoteType> marks(long now) {
        // A mark whose expiry equals now is already dead.
        marks.values().removeIf(until -> until <= now);
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, which is why the
        // empty case is handled apart. The result is a copy either way.
        return marks.isEmpty() ? EnumSet.noneOf(NoteType.class) : EnumSet.copyOf(marks.keySet());
    }

    /** Re-marking keeps the later expiry — overlapping marks never shorten a mark's life. */
    void mark(NoteType note, long until) {
        marks.merge(note, until, Math::max);
    }

    /** Removes the mark of this note. */
    void eat(NoteType note) {
        marks.remove(note);
    }

    /** How many hits of this note landed since {@code since}; older hits are dropped on the way. */
    int hitsSince(NoteType note, long since) {
        Deque<Long> times = hits.get(note);
        if (times == null) {
            return 0;
        }
        // A hit at exactly since still counts.
        while (!times.isEmpty() && times.peekFirst() < since) {
            times.pollFirst();
        }
        return times.size();
    }

    /** Records one hit of this note at {@code now}. */
    void hit(NoteType note, long now) {
        hits.computeIfAbsent(note, key -> new ArrayDeque<>()).addLast(now);
    }

    /** Drops the whole hit history of this note. */
    void forget(NoteType note) {
        hits.remove(note);
    }

    /**
     * True once nothing lingers: no live mark AND no hit at or after {@code hitsSince}. Ages every
     * note's hits and drops emptied histories on the way.
     */
    boolean faded(long now, long hitsSince) {
        for (NoteType note : NoteType.values()) {
            // This is called only to prune old hits. The count is discarded.
            hitsSince(note, hitsSince);
        }
        hits.values().removeIf(Collection::isEmpty);
        return marks(now).isEmpty() && hits.isEmpty();
    }
}
