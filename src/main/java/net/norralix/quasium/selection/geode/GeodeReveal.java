package net.norralix.quasium.selection.geode;

import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.selection.SelectionConfig;

/**
 * When the quasium geode's secret shows: once the kaif reaches the reveal threshold.
 */
public final class GeodeReveal {
    private GeodeReveal() {}

    /** Revealed per the server config. */
    public static boolean revealed(int kaif) {
        return revealed(kaif, ConfigArgs.synced(SelectionConfig.GEODE_REVEAL_KAIF));
    }

    /**
     * Revealed once the kaif reaches the threshold.
     * A threshold of 0 (or less) reveals from the start.
     */
    public static boolean revealed(int kaif, int thresholdKaif) {
        // The threshold itself counts: kaif 40 against a threshold of 40 reveals.
        return kaif >= thresholdKaif;
    }
}
