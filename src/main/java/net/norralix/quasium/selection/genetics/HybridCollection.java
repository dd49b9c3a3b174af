package net.norralix.quasium.selection.genetics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.MindStats;
import net.norralix.quasium.selection.SelectionRegistry;

/**
 * Hybrid lineages a player has discovered, stored as a player attachment, plus
 * a world-wide {@link SavedData} pool of every hybrid discovered in the world.
 * Lineages are identified by {@link Lineage#key}.
 */
public final class HybridCollection {

    /** Advancement trigger events. */
    public static final String FIRST_HYBRID_EVENT = "hybrid_first";
    public static final String WILD_PAIRS_EVENT = "hybrid_wild_pairs";

    private HybridCollection() {
    }

    /** The player's discovered hybrid keys. */
    public static Set<String> of(Player player) {
        // Returns an unmodifiable copy, so callers cannot change the attachment through it.
        return Set.copyOf(player.getData(SelectionRegistry.KNOWN_HYBRIDS));
    }

    /**
     * Record a hybrid lineage; returns true only when new to the player. New
     * discoveries award a mind stat and fire the advancement triggers.
     */
    public static boolean discover(ServerPlayer player, List<String> founders) {
        if (!Lineage.isHybrid(founders)) return false;
        String key = Lineage.key(founders);
        // The world pool is updated before the player check, so it also records keys the player
        // already knew.
        WorldHybrids.of(player.serverLevel()).add(key);
        // A sorted set keeps the stored list in key order and rejects duplicates.
        TreeSet<String> known = new TreeSet<>(player.getData(SelectionRegistry.KNOWN_HYBRIDS));
        if (!known.add(key)) return false;
        player.setData(SelectionRegistry.KNOWN_HYBRIDS, List.copyOf(known));
        // Runs only for a key new to the player, and the sync goes out before the award and the
        // triggers.
        sync(player);
        MindStats.award(player, MindRegistry.HYBRIDS_FOUND, 1);
        // Fires on every new discovery, not only the first one.
        SmokecraftTrigger.fire(player, FIRST_HYBRID_EVENT);
        if (knowsAllWildPairs(known)) SmokecraftTrigger.fire(player, WILD_PAIRS_EVENT);
        return true;
    }

    /** Every hybrid key discovered in this world. */
    public static Set<String> world(ServerLevel level) {
        return Set.copyOf(WorldHybrids.of(level).keys);
    }

    /** Push a player's full discovered set to their client. */
    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new HybridCollectionPayload(player.getData(SelectionRegistry.KNOWN_HYBRIDS)));
    }

    /** Whether every cross of two wild varieties is known. */
    public static boolean knowsAllWildPairs(Collection<String> known) {
        List<String> pairs = wildPairs();
        // With fewer than two wild varieties there are no pairs, so this returns false instead of
        // true for an empty list.
        return !pairs.isEmpty() && known.containsAll(pairs);
    }

    /** Keys of every pairwise cross of two wild varieties. */
    public static List<String> wildPairs() {
        List<String> wild = TobaccoVarieties.wild();
        List<String> pairs = new ArrayList<>();
        // n wild varieties give n(n − 1) / 2 keys; four give six.
        for (int i = 0; i < wild.size(); i++)
            for (int j = i + 1; j < wild.size(); j++)
                pairs.add(Lineage.key(List.of(wild.get(i), wild.get(j))));
        return pairs;
    }

    /** Overworld-stored pool of hybrid lineage keys present in this world. */
    private static final class WorldHybrids extends SavedData {

        private final Set<String> keys = new TreeSet<>();

        static WorldHybrids of(ServerLevel level) {
            // The pool is always stored on the overworld, so every dimension shares one pool.
            // "quasium_hybrids" names the saved data, and renaming it leaves existing pools
            // unread.
            return level.getServer().overworld().getDataStorage().computeIfAbsent(
                    new Factory<>(WorldHybrids::new, WorldHybrids::load), "quasium_hybrids");
        }

        private static WorldHybrids load(CompoundTag tag, HolderLookup.Provider registries) {
            WorldHybrids data = new WorldHybrids();
            // A missing "keys" entry yields an empty list, so a world without saved hybrids loads
            // with no keys.
            ListTag list = tag.getList("keys", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) data.keys.add(list.getString(i));
            return data;
        }

        void add(String key) {
            // Marks the data dirty only for a new key, so repeated discoveries cause no extra
            // save.
            if (keys.add(key)) setDirty();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            keys.forEach(key -> list.add(StringTag.valueOf(key)));
            tag.put("keys", list);
            return tag;
        }
    }
}
