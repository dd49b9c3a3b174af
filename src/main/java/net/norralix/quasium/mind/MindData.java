/*
 * Keeps a player's mind state as one compound tag inside the player's persistent data and offers
 * string-id sets and long values stored on it. Every accessor goes through root, which creates an
 * empty compound under KEY on first use, so all reads and writes share one live tag. Writes
 * through add and setTime change that tag in place and then call changed, so a server player is
 * queued for sync. Readers get a new LinkedHashSet in stored order, so editing a returned set does
 * not persist.
 */
package net.norralix.quasium.mind;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The player's mind state, kept in their persistent data under one tag.
 *
 * <p>Milestones are stored as flat sets of string ids.
 */
public final class MindData {
    private MindData() {
    }

    public static final String KEY = "QuasiumMind";

    public static final String RESEARCH = "Research";
    public static final String SPELLS = "Spells";
    public static final String PERKS = "Perks";
    public static final String FLAGS = "Flags";
    public static final String TITLES = "Titles";
    public static final String DREAMS = "Dreams";
    public static final String SCHOOL = "School";

    /**
     * Returns the live nested compound, not a copy, so callers may write into it directly. If KEY
     * holds a tag that is not a compound, the contains check fails and that tag is replaced with
     * an empty compound.
     */
    public static CompoundTag root(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(KEY, Tag.TAG_COMPOUND)) {
            data.put(KEY, new CompoundTag());
        }
        return data.getCompound(KEY);
    }

    /**
     * A missing list reads as empty. Duplicate ids in the stored list collapse into one entry, and
     * iteration follows list order.
     */
    public static Set<String> strings(CompoundTag root, String list) {
        Set<String> out = new LinkedHashSet<>();
        ListTag tag = root.getList(list, Tag.TAG_STRING);
        for (int i = 0; i < tag.size(); i++) {
            out.add(tag.getString(i));
        }
        return out;
    }

    public static Set<String> strings(Player player, String list) {
        return strings(root(player), list);
    }

    /**
     * Rebuilds the whole set on every call, so each check costs one pass over the list.
     */
    public static boolean has(Player player, String list, String id) {
        return strings(player, list).contains(id);
    }

    /** Adds {@code id} to {@code list}; returns false if it was already present. */
    public static boolean add(Player player, String list, String id) {
        CompoundTag root = root(player);
        // When the list is absent, getList hands back a detached empty ListTag; the put below is
        // what attaches it, and for an existing list it re-puts the same instance.
        ListTag tag = root.getList(list, Tag.TAG_STRING);
        for (int i = 0; i < tag.size(); i++) {
            if (tag.getString(i).equals(id)) {
                // A duplicate returns before changed, so repeated adds neither grow the list nor
                // trigger a sync.
                return false;
            }
        }
        tag.add(StringTag.valueOf(id));
        root.put(list, tag);
        changed(player);
        return true;
    }

    public static long time(Player player, String key) {
        // A key never written reads as 0. Time keys share this compound with the list names above.
        return root(player).getLong(key);
    }

    public static void setTime(Player player, String key, long value) {
        root(player).putLong(key, value);
        changed(player);
    }

    public static boolean flag(Player player, String flag) {
        return has(player, FLAGS, flag);
    }

    /**
     * Returns true only on the first raise of a given flag.
     */
    public static boolean raise(Player player, String flag) {
        return add(player, FLAGS, flag);
    }

    /** Marks a server player's mind state dirty so it gets synced. */
    public static void changed(Player player) {
        // Client-side players are skipped, so calls made on the client change only local data.
        if (player instanceof ServerPlayer server) {
            MindSync.markDirty(server);
        }
    }
}
