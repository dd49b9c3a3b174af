package net.norralix.quasium.client;

import java.util.HashSet;
import java.util.Set;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side store for the player's Per-Ore Luck achievements.
 */
@OnlyIn(Dist.CLIENT)
public class ClientOreLuckData {

    private static Set<Integer> achievedFortuneLevels = new HashSet<>();

    /**
     * Gets the set of fortune levels the player has achieved.
     */
    public static Set<Integer> getAchievedFortuneLevels() {
        // Returns the live set; changing it changes the stored levels.
        return achievedFortuneLevels;
    }

    /**
     * Sets the achieved fortune levels.
     */
    public static void setAchievedFortuneLevels(Set<Integer> levels) {
        // Copies the argument, so later changes to it do not reach the store; null throws.
        achievedFortuneLevels = new HashSet<>(levels);
    }
}
