package net.norralix.quasium.selection.geode;

import java.util.function.IntUnaryOperator;

import net.minecraft.util.RandomSource;
import net.norralix.quasium.selection.SelectionConfig;

/**
 * The cluster break drop: rawQuasium, more of it with more kaif. Pure math: the
 * caller supplies the kaif and the roll.
 */
public final class GeodeDrops {
    /** Kaif above the floor needed for each extra possible shard. */
    private static final int KAIF_PER_FORTUNE = 30;

    /** The most extra shards kaif can add on top of the flat minimum. */
    private static final int MAX_FORTUNE = 3;

    private GeodeDrops() {}

    /** The shards a break yields, rolled out of the server config. */
    public static int clusterCount(int kaif, RandomSource random) {
        return clusterCount(kaif,
                SelectionConfig.CLUSTER_DROP_MIN_KAIF.get(), SelectionConfig.CLUSTER_DROP_MIN.get(),
                SelectionConfig.CLUSTER_DROP_MAX.get(), random::nextInt);
    }

    /**
     * Rolls the count: the flat minimum plus a random term whose range grows with
     * kaif, capped so the total never exceeds {@code max}.
     * 0 below the kaif floor.
     */
    public static int clusterCount(int kaif, int minKaif, int min, int max, IntUnaryOperator nextInt) {
        if (kaif < minKaif) return 0;
        // Each KAIF_PER_FORTUNE above the floor adds one, capped at MAX_FORTUNE. With a floor of
        // 50, kaif 125 gives 75 / 30 = 2, and kaif 200 gives 5, capped to 3.
        int fortune = Math.min(MAX_FORTUNE, (kaif - minKaif) / KAIF_PER_FORTUNE);
        // The span never exceeds max - min and never drops below 0.
        int span = Math.max(0, Math.min(max - min, fortune));
        // nextInt(span + 1) rolls 0 to span inclusive, so min 1 with span 2 yields 1 to 3 shards.
        return min + nextInt.applyAsInt(span + 1);
    }
}
