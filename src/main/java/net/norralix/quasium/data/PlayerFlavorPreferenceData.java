/*
 * Gives each player a hidden score for every flavor and uses it to scale Kaif from a hookah bowl.
 * On first access, getOrCreatePreferences shuffles FLAVORS and pairs them by position with
 * BALANCED_SCORES, then stores the result in persistent data so later reads reuse it.
 * flavorWeights turns a bowl's slot assignments into per-flavor weights, getPreference averages
 * the player's scores under those weights, and adjustKaif maps that average onto a share of the
 * base Kaif.
 */
package net.norralix.quasium.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.mind.Tolerance;

/**
 * Helper class to manage player flavor preferences and calculate effective Kaif values based on those preferences.
 */
public final class PlayerFlavorPreferenceData {
    private static final String PREFERENCES_KEY = "QuasiumFlavorPreferences";

    public static final List<String> FLAVORS = List.of(
            "mint", "berry", "lemon", "lime", "orange", "grapefruit", "ice", "honey", "nether", "lavender",
            "cocoa", "apple", "watermelon", "grape", "cherry", "vanilla", "coffee", "cinnamon", "coconut",
            "rose", "anise"
    );

    /**
     * Holds one score per FLAVORS entry, matched by index after the shuffle, so both must have the
     * same length: four -2, seven -1, two 0, four 1 and four 2.
     */
    private static final int[] BALANCED_SCORES = {-2, -2, -2, -2, -1, -1, -1, -1, -1, -1, -1, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,};

    private PlayerFlavorPreferenceData() {}

    /**
     * Each assigned slot adds a total weight of 1, split evenly over its distinct known flavors.
     * Slots that point outside groups, or whose flavor string parses to nothing, add no weight.
     * Example: slots holding "mint+lemon" and "mint" give mint 1.5 and lemon 0.5.
     */
    public static Map<String, Double> flavorWeights(ModDataComponents.HookahBowlContents contents) {
        Map<String, Double> weights = new LinkedHashMap<>();
        if (contents == null) return weights;
        for (int tobaccoIndex : contents.slotAssignments().values()) {
            if (tobaccoIndex < 0 || tobaccoIndex >= contents.groups().size()) continue;
            List<String> flavors = parseFlavors(contents.groups().get(tobaccoIndex).flavor());
            if (flavors.isEmpty()) continue;
            double flavorWeight = 1.0 / flavors.size();
            for (String flavor : flavors) {
                weights.merge(flavor, flavorWeight, Double::sum);
            }
        }
        return weights;
    }

    /**
     * Returns the weighted mean of the stored scores, and 0 for a null or empty bowl. With mint
     * scored 2, lemon scored -1 and the weights above, this is (2*1.5 - 1*0.5) / 2 = 1.25.
     */
    public static double getPreference(Player player, ModDataComponents.HookahBowlContents contents) {
        Map<String, Double> weights = flavorWeights(contents);
        double totalWeight = weights.values().stream().mapToDouble(Double::doubleValue).sum();
        if (totalWeight <= 0.0) return 0.0;
        CompoundTag preferences = getOrCreatePreferences(player);
        double weighted = 0.0;
        for (Map.Entry<String, Double> entry : weights.entrySet()) {
            weighted += preferences.getInt(entry.getKey()) * entry.getValue();
        }
        return weighted / totalWeight;
    }

    public static Map<String, Integer> getAllPreferences(Player player) {
        CompoundTag preferences = getOrCreatePreferences(player);
        Map<String, Integer> result = new LinkedHashMap<>();
        for (String flavor : FLAVORS) {
            result.put(flavor, preferences.getInt(flavor));
        }
        return result;
    }

    public static int score(Player player, String flavor) {
        return getOrCreatePreferences(player).getInt(flavor);
    }

    public static boolean liked(Player player, String flavor) {
        return flavor != null && !flavor.isBlank() && score(player, flavor) > 0;
    }

    public static int adjustKaif(Player player, ModDataComponents.HookahBowlContents contents, int baseKaif, boolean tolerance) {
        if (baseKaif <= 0) return 0;
        double preference = getPreference(player, contents);
        // Strong dislike turns the gain into a loss of half the base, at least 1, so a base of 10
        // gives -5.
        if (preference <= -1.5) return -Math.max(1, baseKaif / 2);
        if (preference <= 0.0) return 0;
        // Liking below 1.5 halves the gain with a floor of 1, so a base of 1 still gives 1. A
        // score of 1.5 or more keeps the full base, and tolerance dampening applies only to this
        // positive result.
        int result = preference < 1.5 ? Math.max(1, baseKaif / 2) : baseKaif;
        return tolerance ? Tolerance.dampen(player, contents, result) : result;
    }

    private static CompoundTag getOrCreatePreferences(Player player) {
        CompoundTag playerData = player.getPersistentData();
        if (playerData.contains(PREFERENCES_KEY)) return playerData.getCompound(PREFERENCES_KEY);

        List<String> shuffledFlavors = new ArrayList<>(FLAVORS);
        // Fisher-Yates shuffle that draws from the player's random source, so the flavor-to-score
        // mapping depends on that player's draws.
        for (int i = shuffledFlavors.size() - 1; i > 0; i--) {
            int swapIndex = player.getRandom().nextInt(i + 1);
            String temp = shuffledFlavors.get(i);
            shuffledFlavors.set(i, shuffledFlavors.get(swapIndex));
            shuffledFlavors.set(swapIndex, temp);
        }

        CompoundTag preferences = new CompoundTag();
        for (int i = 0; i < shuffledFlavors.size(); i++) {
            preferences.putInt(shuffledFlavors.get(i), BALANCED_SCORES[i]);
        }
        playerData.put(PREFERENCES_KEY, preferences);
        return preferences;
    }

    private static List<String> parseFlavors(String flavorString) {
        // Blank strings and "mixed" count as having no flavor. Parts split on '+' are trimmed, and
        // unknown or repeated names are dropped.
        if (flavorString == null || flavorString.isBlank() || "mixed".equals(flavorString)) return List.of();
        List<String> flavors = new ArrayList<>();
        for (String candidate : flavorString.split("\\+")) {
            String normalized = candidate.trim();
            if (FLAVORS.contains(normalized) && !flavors.contains(normalized)) {
                flavors.add(normalized);
            }
        }
        return flavors;
    }
}
