package net.norralix.quasium.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side store for the player's tobacco journey data.
 */
@OnlyIn(Dist.CLIENT)
public class ClientTobaccoData {

    private static Set<String> triedFlavors = new HashSet<>();
    /**
     * Float keys compare by Float.equals: 0.0f and -0.0f are distinct entries, and strengths must
     * match exactly.
     */
    private static Set<Float> triedSelfMixedStrengths = new HashSet<>();
    private static Map<String, Boolean> flavorPreferences = new HashMap<>();

    /**
     * Gets the set of flavors the player has tried.
     */
    public static Set<String> getTriedFlavors() {
        // Getters hand out the live collections; changing them changes the store until the next
        // setter replaces it.
        return triedFlavors;
    }

    /**
     * Gets the set of self-mixed strengths the player has tried.
     */
    public static Set<Float> getTriedSelfMixedStrengths() {
        return triedSelfMixedStrengths;
    }

    /**
     * Gets the flavor preferences map, keyed by flavor.
     */
    public static Map<String, Boolean> getFlavorPreferences() {
        return flavorPreferences;
    }

    /**
     * Sets the flavor preferences.
     */
    public static void setFlavorPreferences(Map<String, Boolean> preferences) {
        flavorPreferences = new HashMap<>(preferences);
    }

    /**
     * Sets the tried flavors.
     */
    public static void setTriedFlavors(Set<String> flavors) {
        // Setters copy the argument, so later changes to it do not reach the store; null throws.
        triedFlavors = new HashSet<>(flavors);
    }

    /**
     * Sets the tried self-mixed strengths.
     */
    public static void setTriedSelfMixedStrengths(Set<Float> strengths) {
        triedSelfMixedStrengths = new HashSet<>(strengths);
    }
}
