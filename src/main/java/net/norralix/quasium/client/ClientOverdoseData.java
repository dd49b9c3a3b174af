package net.norralix.quasium.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side cache of the local player's overdose state. Cleared on disconnect
 * and respawn.
 */
@OnlyIn(Dist.CLIENT)
public class ClientOverdoseData {

    private static boolean overdosed = false;

    public static void setOverdosed(boolean value) {
        overdosed = value;
        // Hallucinations only run while the player is in overdose; clear them the
        // instant it ends.
        if (!value) {
            // Runs on every false, even when already not overdosed.
            OverdoseHallucinationHandler.clearHallucinations();
        }
    }

    public static boolean isOverdosed() {
        return overdosed;
    }

    /**
     * Same effect as setOverdosed(false): hallucinations are cleared whether or not any were
     * running.
     */
    public static void reset() {
        overdosed = false;
        OverdoseHallucinationHandler.clearHallucinations();
    }
}
