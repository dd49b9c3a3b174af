/*
 * Swaps the golem mark radius config for the golem_short_reach batch. The before-batch hook stores
 * the current value in a static field and sets 32, and the after-batch hook writes the stored
 * value back, so the two hooks must run in that order.
 */
package net.norralix.quasium.gametest;

import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;

/**
 * Shrinks the golem mark radius while the golem_short_reach batch runs and restores the configured
 * value when the batch ends.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemShortReachBatch {
    /**
     * Package-visible so that tests in this package can name the batch.
     */
    static final String BATCH = "golem_short_reach";

    private static final int SHORT_RADIUS = 32;

    private static int configuredRadius;

    private GolemShortReachBatch() {}

    @BeforeBatch(batch = BATCH)
    public static void shortenMarkRadius(ServerLevel level) {
        configuredRadius = Config.GOLEM_MARK_RADIUS.getAsInt();
        Config.GOLEM_MARK_RADIUS.set(SHORT_RADIUS);
    }

    @AfterBatch(batch = BATCH)
    public static void restoreMarkRadius(ServerLevel level) {
        Config.GOLEM_MARK_RADIUS.set(configuredRadius);
    }
}
