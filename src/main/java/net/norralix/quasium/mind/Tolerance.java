package net.norralix.quasium.mind;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.data.PlayerTobaccoData;

/**
 * Tolerance: each flavor smoked builds its own tolerance. This file blends the
 * per-flavor values by a bowl's flavor weights, credits smoked grams and bleeds
 * tolerance off over time.
 */
public final class Tolerance {

    private Tolerance() {} // hidden
    private static final String DECAYED_AT = "ToleranceDecayedAt";
    private static final int HOUR_TICKS = 1000;

    /** Tolerance of a player for a given bowl, weighted by its flavors. */
    public static float of(Player player, ModDataComponents.HookahBowlContents bowl) {
        Map<String, Double> weights = PlayerFlavorPreferenceData.flavorWeights(bowl);
        double total = weights.values().stream().mapToDouble(Double::doubleValue).sum();
        // Empty weights or a non-positive sum give zero tolerance instead of dividing by zero.
        if (total <= 0) return 0f;

        double blended = 0;

        for (Map.Entry<String, Double> entry : weights.entrySet()) {
            blended += PlayerTobaccoData.tolerance(player, entry.getKey()) * entry.getValue();
        }

        // Weighted mean. With weights a=3, b=1 and tolerances a=40, b=0, the result is (120 + 0) /
        // 4 = 30.
        return (float) (blended / total);
    }

    /**
     * Dulls a raw kaif value by the tolerance multiplier, rounding with a
     * random term.
     */
    public static int dampen(Player player, ModDataComponents.HookahBowlContents bowl, int kaif) {
        float modifier = MindMath.toleranceMultiplier(of(player, bowl));
        // Because the rounding takes a random float, equal inputs can dampen to different
        // integers.
        return MindMath.round(kaif * modifier, player.getRandom().nextFloat());
    }

    /**
     * Credits each flavor its share of the smoked grams (250 units per gram).
     */
    public static void smoked(ServerPlayer player, ModDataComponents.HookahBowlContents bowl, int power) {
        Map<String, Double> weights = PlayerFlavorPreferenceData.flavorWeights(bowl);
        double total = weights.values().stream().mapToDouble(Double::doubleValue).sum();
        if (total <= 0) return;

        // For example, power 500 is 2 grams. With weights a=3 and b=1, a gets 1.5 g and b gets 0.5
        // g.
        float grams = power / 250f;

        for (Map.Entry<String, Double> entry : weights.entrySet()) {
            int tier = PlayerTobaccoData.addSessionGrams(
                    player, entry.getKey(), (float) (grams * entry.getValue() / total));

            // Can fire once per flavor within a single call.
            if (tier > 0) SmokecraftTrigger.fire(player, "tolerance");
        }
    }

    /** Adds the same tolerance amount to every flavor. */
    public static void addAll(ServerPlayer player, int percent) {
        for (String flavor : PlayerFlavorPreferenceData.FLAVORS) {
            PlayerTobaccoData.addTolerance(player, flavor, percent);
        }
    }

    /**
     * For every elapsed in-game hour (1000 ticks), lowers each flavor's
     * tolerance by the configured rate, at most the cap per update.
     */
    static void decay(ServerPlayer player) {
        CompoundTag root = MindData.root(player);
        long now = player.level().getGameTime();

        // The first call only stamps the current time, so decay never counts from game time zero.
        if (!root.contains(DECAYED_AT)) {
            root.putLong(DECAYED_AT, now);
            return;
        }

        long hours = (now - root.getLong(DECAYED_AT)) / HOUR_TICKS;
        if (hours <= 0) return;

        // The stamp moves by whole hours, not to now, so leftover ticks carry forward. For 2500
        // elapsed ticks, 2 hours apply and the remaining 500 count toward the next hour.
        root.putLong(DECAYED_AT, root.getLong(DECAYED_AT) + hours * HOUR_TICKS);

        // Game time keeps running while the player is offline, so the first update after a long
        // absence is limited by the cap. The stamp still advances by every hour, so hours beyond
        // the cap are never applied.
        int amount = (int) Math.min(MindConfig.TOLERANCE_CAP.getAsInt(),
                hours * MindConfig.TOLERANCE_DECAY_PER_HOUR.getAsInt());

        // Only flavors already present in the tolerance tag decay.
        for (String flavor : PlayerTobaccoData.toleranceTag(player).getAllKeys()) {
            PlayerTobaccoData.addTolerance(player, flavor, -amount);
        }
    }

}
