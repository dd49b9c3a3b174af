package net.norralix.quasium.draft;

import java.util.Map;

import net.norralix.quasium.magic.NoteType;

/**
 * A node on the note network. Every method has a neutral default, so an implementer overrides only
 * the roles it plays.
 */
public interface NoteNode {
    /**
     * Ranks below PRIORITY_NORMAL, which is the default.
     */
    int PRIORITY_LAST = 0;
    /** The default priority of a node. */
    int PRIORITY_NORMAL = 1;

    /**
     * How much of this note the node takes; with simulate set, nothing changes.
     */
    default int acceptNote(final NoteType type, final int amountMl, final boolean simulate) {
        return 0;
    }

    /**
     * An empty map means the node offers nothing to draw.
     */
    default Map<NoteType, Integer> noteSupply() {
        return Map.of();
    }

    /**
     * Draw this note out and return the amount taken.
     */
    default int takeNote(final NoteType type, final int amountMl) {
        return 0;
    }

    default int notePriority() {
        return PRIORITY_NORMAL;
    }

    /** True for the storage network. */
    default boolean isStorage() {
        return false;
    }
}
