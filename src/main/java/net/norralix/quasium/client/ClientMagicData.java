/*
 * Static client cache of casting and research state. Setters each replace one whole group at a
 * time (cast, page, scan or glow), and plain getters read it back. Incoming sets and lists are
 * copied into unmodifiable collections, so later edits to the caller's collections don't reach the
 * cache. reset() writes exactly the field initializers' defaults back through the same setters.
 */
package net.norralix.quasium.client;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * The caster's local magic state: cast, page, scan and ore-glow data.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientMagicData {

    private static float lungs;
    /**
     * setCastState keeps this at least 1, so a sent 0 or -5 is stored as 1 and the value is never
     * zero or negative.
     */
    private static int capacity = 100;
    @Nullable
    private static ResourceLocation spell;
    private static int cost;
    private static float charge = 1f;
    private static int holdTicks;
    private static int coughTicks;
    private static String pageLabel = "";
    private static String missingNotes = "";
    private static Set<String> scanned = Set.of();
    private static int insight;
    private static List<BlockPos> glowingOres = List.of();
    /**
     * Stored as given; this class never expires glowingOres itself, so readers must compare this
     * value with the current time.
     */
    private static long glowUntil;

    private ClientMagicData() {}

    public static void setCastState(float newLungs, int newCapacity,
                                    @Nullable ResourceLocation newSpell,
                                    int newCost, float newCharge,
                                    int newHoldTicks, int newCoughTicks) {
        lungs = newLungs;
        capacity = Math.max(1, newCapacity);
        spell = newSpell;
        cost = newCost;
        charge = newCharge;
        holdTicks = newHoldTicks;
        coughTicks = newCoughTicks;
    }

    public static void setPageState(String label, String missing) {
        pageLabel = label;
        missingNotes = missing;
    }

    public static void setScanData(Set<String> newScanned, int newInsight) {
        // Set.copyOf collapses duplicate keys and throws on a null element, so scannedCount counts
        // distinct keys.
        scanned = Set.copyOf(newScanned);
        insight = newInsight;
    }

    public static void setGlowingOres(List<BlockPos> positions, long until) {
        // List.copyOf keeps order and duplicates but throws on a null position.
        glowingOres = List.copyOf(positions);
        glowUntil = until;
    }

    public static void reset() {
        setCastState(0, 100, null, 0, 1f, 0, 0);
        setPageState("", "");
        setScanData(Set.of(), 0);
        setGlowingOres(List.of(), 0);
    }

    public static float lungs() {
        return lungs;
    }

    public static int capacity() {
        return capacity;
    }

    @Nullable
    public static ResourceLocation spell() {
        return spell;
    }

    public static int cost() {
        return cost;
    }

    public static float charge() {
        return charge;
    }

    public static int holdTicks() {
        return holdTicks;
    }

    public static int coughTicks() {
        return coughTicks;
    }

    public static String pageLabel() {
        return pageLabel;
    }

    public static String missingNotes() {
        return missingNotes;
    }

    /**
     * An exact string match against the last scan set received; it is false for every key after
     * reset.
     */
    public static boolean isScanned(String key) {
        return scanned.contains(key);
    }

    public static int scannedCount() {
        return scanned.size();
    }

    public static int insight() {
        return insight;
    }

    public static List<BlockPos> glowingOres() {
        return glowingOres;
    }

    public static long glowUntil() {
        return glowUntil;
    }
}
