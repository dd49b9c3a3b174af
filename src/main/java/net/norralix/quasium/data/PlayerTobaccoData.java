/*
 * Keeps each player's tobacco history in the player's persistent NBT. Tried flavors, self-mixed
 * nicotine strengths and first-try liking are stored as comma-joined strings, while per-flavor
 * tolerance and leftover session grams are compound tags. Each add method reads the stored value
 * into a fresh collection, changes it and writes the whole value back. Changes to the string data
 * are pushed to the owning client in a TobaccoDataSyncPacket, tolerance changes notify MindData
 * instead, and syncOnLogin sends the same packet when a player joins.
 */
package net.norralix.quasium.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.network.TobaccoDataSyncPacket;

/**
 * Stores tobacco / mixture history data per player in their persistent NBT.
 *
 * Tracked data:
 *   - Flavors the player has personally tried tobacco with
 *   - Nicotine strengths the player has personally mixed
 *   - Whether the player liked each flavor on first try
 *   - Per-flavor tolerance and the grams counted toward the next tolerance session
 *
 * Nicotine strengths are rounded to 1 decimal place on both store and query to
 * prevent floating-point drift from causing false misses.
 */
public class PlayerTobaccoData {

    /**
     * These are the NBT key names; renaming one leaves data saved under the old name unread.
     */
    private static final String TRIED_FLAVORS_KEY              = "QuasiumTriedFlavors";
    private static final String TRIED_SELF_MIXED_STRENGTHS_KEY = "QuasiumTriedSelfMixedStrengths";
    private static final String FLAVOR_PREFERENCES_KEY         = "QuasiumTriedFlavorPreferences";
    private static final String TOLERANCE_KEY                  = "QuasiumTolerance";
    private static final String SESSION_GRAMS_KEY              = "QuasiumToleranceGrams";

    public static Map<String, Boolean> getFlavorPreferences(Player player) {
        // A LinkedHashMap keeps the stored order, so rewriting the string after an addition
        // preserves the earlier entries' positions.
        Map<String, Boolean> result = new LinkedHashMap<>();
        String data = player.getPersistentData().getString(FLAVOR_PREFERENCES_KEY);
        if (!data.isEmpty()) {
            for (String entry : data.split(",")) {
                String[] parts = entry.split("=", 2);
                // Entries are stored as name=true or name=false; an entry without '=' is skipped,
                // and a missing key yields an empty string and so an empty map.
                if (parts.length == 2) result.put(parts[0], Boolean.parseBoolean(parts[1]));
            }
        }
        return result;
    }

    public static void addFirstFlavorResult(Player player, String flavor) {
        if (flavor == null || flavor.isBlank()) return;
        Map<String, Boolean> results = getFlavorPreferences(player);
        // A combined flavor such as a+b is split into its parts; a part already present keeps its
        // first recorded result, so only the first try counts.
        for (String part : flavor.split("\\+")) {
            if (!part.isBlank() && !results.containsKey(part)) {
                results.put(part, PlayerFlavorPreferenceData.liked(player, part));
            }
        }
        // The string is rewritten and synced whenever any result exists, even when no part was
        // new.
        if (!results.isEmpty()) {
            player.getPersistentData().putString(FLAVOR_PREFERENCES_KEY,
                results.entrySet().stream()
                    .map(e -> e.getKey() + "=" + e.getValue())
                    .collect(Collectors.joining(",")));
            syncToClient(player);
        }
    }

    // ── Tried flavors ────────────────────────────────────────────────────────────

    /** Returns the set of flavors the player has smoked. */
    public static Set<String> getTriedFlavors(Player player) {
        CompoundTag tag = player.getPersistentData();
        String data = tag.getString(TRIED_FLAVORS_KEY);
        if (data.isEmpty()) return new HashSet<>();
        // Each call returns a new mutable set; being a HashSet, the order written back by the add
        // methods may differ from the stored order.
        return new HashSet<>(Arrays.asList(data.split(",")));
    }

    /**
     * Returns the set of nicotine strengths (rounded to 1 dp) the player has mixed.
     *
     * Strengths are rounded on read as well.
     */
    public static Set<Float> getTriedSelfMixedStrengths(Player player) {
        CompoundTag tag = player.getPersistentData();
        String data = tag.getString(TRIED_SELF_MIXED_STRENGTHS_KEY);
        if (data.isEmpty()) return new HashSet<>();
        return Arrays.stream(data.split(","))
                .map(s -> Math.round(Float.parseFloat(s) * 10f) / 10f)
                .collect(Collectors.toCollection(HashSet::new));
    }

    public static void addTriedFlavor(Player player, String flavor) {
        Set<String> flavors = getTriedFlavors(player);
        if (flavors.contains(flavor)) return;
        flavors.add(flavor);
        player.getPersistentData().putString(TRIED_FLAVORS_KEY, String.join(",", flavors));
        syncToClient(player);
    }

    public static void addTriedFlavors(Player player, Set<String> newFlavors) {
        Set<String> flavors = getTriedFlavors(player);
        boolean changed = false;
        for (String f : newFlavors) {
            if (!flavors.contains(f)) { flavors.add(f); changed = true; }
        }
        if (changed) {
            player.getPersistentData().putString(TRIED_FLAVORS_KEY, String.join(",", flavors));
            syncToClient(player);
        }
    }

    /**
     * Records that the player personally mixed a tobacco with the given nicotine strength.
     * The strength is rounded to 1 dp.
     */
    public static void addTriedSelfMixedStrength(Player player, float strength) {
        float rounded = Math.round(strength * 10f) / 10f;
        Set<Float> strengths = getTriedSelfMixedStrengths(player);
        if (strengths.contains(rounded)) return;
        strengths.add(rounded);
        player.getPersistentData().putString(TRIED_SELF_MIXED_STRENGTHS_KEY,
                strengths.stream().map(f -> String.format(Locale.ROOT, "%.1f", f)).collect(Collectors.joining(",")));
        syncToClient(player);
    }

    // ── Tolerance status ──────────────────────────────────────────────────────────

    public static int tolerance(Player player, String flavor) {
        // A flavor with no tolerance reads as 0, because a missing compound or key gives an empty
        // tag and 0.
        return player.getPersistentData().getCompound(TOLERANCE_KEY).getInt(flavor);
    }

    public static CompoundTag toleranceTag(Player player) {
        // Returns a copy, so callers cannot change stored tolerance through the returned tag.
        return player.getPersistentData().getCompound(TOLERANCE_KEY).copy();
    }

    public static void addTolerance(Player player, String flavor, int amount) {
        CompoundTag tolerances = player.getPersistentData().getCompound(TOLERANCE_KEY);
        // The result is clamped to 0..TOLERANCE_CAP; a negative amount lowers tolerance, and
        // reaching 0 removes the flavor key entirely.
        int value = Math.max(0, Math.min(MindConfig.TOLERANCE_CAP.getAsInt(),
                tolerances.getInt(flavor) + amount));
        if (value == 0) {
            tolerances.remove(flavor);
        } else {
            tolerances.putInt(flavor, value);
        }
        // The tag is put back explicitly because getCompound returns a new detached tag when the
        // key is missing, and edits to that tag would otherwise not be stored.
        player.getPersistentData().put(TOLERANCE_KEY, tolerances);
        MindData.changed(player);
    }

    /** Logs smoked grams; converts each full session-worth into tolerance for that flavor. */
    public static int addSessionGrams(Player player, String flavor, float grams) {
        CompoundTag sessions = player.getPersistentData().getCompound(SESSION_GRAMS_KEY);
        float total = sessions.getFloat(flavor) + grams;
        int sessionGrams = MindConfig.TOLERANCE_SESSION_GRAMS.getAsInt();
        // Example: with 10-gram sessions, a carry of 4.5 plus 17 g gives 21.5, so 2 sessions
        // complete and 1.5 g is kept for the next call; the count of completed sessions is
        // returned.
        int done = (int) (total / sessionGrams);
        sessions.putFloat(flavor, total - done * sessionGrams);
        player.getPersistentData().put(SESSION_GRAMS_KEY, sessions);
        if (done > 0) addTolerance(player, flavor, done * MindConfig.TOLERANCE_PER_SESSION.getAsInt());
        return done;
    }

    // ── Sync ────────────────────────────────────────────────────────────────────

    private static void syncToClient(Player player) {
        // Only server-side players are sent a packet; for any other Player this does nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer,
                    new TobaccoDataSyncPacket(
                            getTriedFlavors(player),
                            getTriedSelfMixedStrengths(player),
                            getFlavorPreferences(player)
                    )
            );
        }
    }

    public static void syncOnLogin(ServerPlayer serverPlayer) {
        Set<String> flavors   = getTriedFlavors(serverPlayer);
        Set<Float>  strengths = getTriedSelfMixedStrengths(serverPlayer);
        // Players with no tried flavors, strengths or preferences are not sent a packet.
        boolean hasData = !flavors.isEmpty() || !strengths.isEmpty() || !getFlavorPreferences(serverPlayer).isEmpty();
        if (hasData) {
            PacketDistributor.sendToPlayer(serverPlayer,
                    new TobaccoDataSyncPacket(flavors, strengths, getFlavorPreferences(serverPlayer)));
        }
    }
}
