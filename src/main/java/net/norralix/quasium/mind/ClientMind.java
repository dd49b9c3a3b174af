/*
 * Holds the latest server snapshot in a static CompoundTag and exposes typed reads over it. Every
 * reader consults the current snapshot, so its results change as soon as set replaces that
 * snapshot.
 */
package net.norralix.quasium.mind;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** The client's copy of {@link MindData}, as last synced from the server. */
public final class ClientMind {

    private static CompoundTag data = new CompoundTag();
    private static int version;

    private ClientMind() {}

    public static void set(CompoundTag snapshot) {
        data = snapshot;
        // The version counts calls to set, including the one made by reset, so screens can spot a
        // new snapshot without comparing tags.
        version++;
    }

    public static void reset() {
        set(new CompoundTag());
    }

    /** Bumps on every snapshot. */
    public static int version() {
        return version;
    }

    public static CompoundTag data() {
        return data;
    }

    public static Set<String> strings(String key) {
        return MindData.strings(data, key);
    }

    public static Set<ResourceLocation> knownSpells() {
        Set<ResourceLocation> spells = new LinkedHashSet<>();
        for (String spell : strings("Spells")) {
            // Strings that tryParse rejects are dropped silently. LinkedHashSet keeps the order in
            // which strings returns the entries.
            ResourceLocation id = ResourceLocation.tryParse(spell);
            if (id != null) spells.add(id);
        }
        return spells;
    }

    public static boolean researched(ResourceLocation node) {
        return strings("Research").contains(node.toString());
    }

    public static boolean perk(String perk) {
        return strings("Perks").contains(perk);
    }

    public static boolean flag(String flag) {
        return strings("Flags").contains(flag);
    }

    /**
     * A missing key reads as an empty string here, and as zero in section, through CompoundTag's
     * defaults.
     */
    public static String school() {
        return data.getString("School");
    }

    public static int section(String section, String key) {
        return data.getCompound(section).getInt(key);
    }
}
