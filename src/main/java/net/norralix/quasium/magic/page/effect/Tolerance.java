package net.norralix.quasium.magic.page.effect;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.PageConfig;

/**
 * Repetition erodes a note: the hits of a note a target took in the window weaken each new strike
 * of it, down to a floor.
 */
public final class Tolerance {
    private Tolerance() {
    }

    /**
     * Logs one strike of {@code notes} on the target and returns, per note, how strongly it lands
     * (1.0 fresh, down to the floor set by {@link ToleranceMath#factor}), counted from the hits
     * earlier in the window.
     */
    public static Map<NoteType, Float> strike(LivingEntity target, List<NoteType> notes) {
        Map<NoteType, Float> felt = new EnumMap<>(NoteType.class);
        // An empty strike returns before getData, so no empty memory is attached.
        if (notes.isEmpty()) {
            return felt;
        }
        long now = target.level().getGameTime();
        NoteMemory memory = target.getData(HeartRegistry.NOTE_MEMORY);
        for (NoteType note : notes) {
            // Hits are counted before this one is logged, so a first strike sees 0. A note listed
            // twice counts its earlier copy from the same call.
            int earlier = memory.hitsSince(note, windowStart(now));
            felt.put(note, ToleranceMath.factor(earlier, PageConfig.TOLERANCE_FREE_HITS.getAsInt(),
                PageConfig.TOLERANCE_STEP_PCT.getAsInt(), PageConfig.TOLERANCE_MAX_PCT.getAsInt()));
            memory.hit(note, now);
        }
        return felt;
    }

    /**
     * Forgets the hit history of both notes on the target.
     */
    static void reset(LivingEntity target, NoteType first, NoteType second) {
        if (!target.hasData(HeartRegistry.NOTE_MEMORY)) {
            return; // never struck — and reading must not attach an empty NoteMemory
        }
        NoteMemory memory = target.getData(HeartRegistry.NOTE_MEMORY);
        memory.forget(first);
        memory.forget(second);
    }

    /** The window's oldest moment still counted — hits before it have aged away. */
    static long windowStart(long now) {
        // Seconds become ticks at 20 per second. A 30-second window reaches 600 ticks back from
        // now.
        return now - PageConfig.TOLERANCE_WINDOW_SECONDS.getAsInt() * 20L;
    }
}
