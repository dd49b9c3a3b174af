package net.norralix.quasium.draft;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * How much draft a pipe carries. Notes cost {@link #DRAFT_PER_NOTE_ML} draft per
 * millilitre, so a tier converts directly into a notes-per-second rate.
 */
public enum PipeTier implements StringRepresentable {
    /**
     * Draft per second per segment. Copper carries four times clay, and each tier after that
     * doubles.
     */
    CLAY("clay", 32),
    COPPER("copper", 128),
    GLASS("glass", 256),
    QUASIUM("quasium", 512);

    /**
     * Tiers are serialized by id, so renaming an id breaks tiers that are already saved.
     */
    public static final Codec<PipeTier> CODEC = StringRepresentable.fromEnum(PipeTier::values);

    /** Draft per millilitre of note. */
    public static final int DRAFT_PER_NOTE_ML = 8;

    private final String id;
    private final int draftPerSecond;

    PipeTier(final String id, final int draftPerSecond) {
        this.id = id;
        this.draftPerSecond = draftPerSecond;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    /** What one segment of this tier can carry per second. */
    public int draftPerSecond() {
        return draftPerSecond;
    }

    /** The whole-note rate of this tier. */
    public int notesPerSecond() {
        // Uses integer division: clay gives 32 / 8 = 4 and quasium gives 512 / 8 = 64. A rate
        // below 8 would floor to 0.
        return draftPerSecond / DRAFT_PER_NOTE_ML;
    }

    /** The weaker of two tiers; the first one on a tie. */
    public static PipeTier weaker(final PipeTier a, final PipeTier b) {
        return a.draftPerSecond <= b.draftPerSecond ? a : b;
    }
}
