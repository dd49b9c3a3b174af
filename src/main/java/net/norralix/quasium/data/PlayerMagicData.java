/*
 * Keeps a player's scanned type ids and insight total under one compound in persistent data. After
 * every server-side change, it pushes both to the client in a ScanDataSyncPacket.
 */
package net.norralix.quasium.data;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.mind.Insight;
import net.norralix.quasium.network.ScanDataSyncPacket;

/**
 * Helper class for managing player magic data, such as scanned entries and accumulated insight.
 */
public final class PlayerMagicData {
    private static final String KEY = "QuasiumMagic";
    private static final String SCANNED = "Scanned";
    private static final String INSIGHT = "Insight";

    private PlayerMagicData() {}

    private static CompoundTag root(Player player) {
        CompoundTag data = player.getPersistentData();
        // Creates the compound when it is absent or has another tag type, so callers can always
        // write into it.
        if (!data.contains(KEY, CompoundTag.TAG_COMPOUND)) data.put(KEY, new CompoundTag());
        return data.getCompound(KEY);
    }

    public static Set<String> getScanned(Player player) {
        Set<String> set = new LinkedHashSet<>();
        ListTag list = root(player).getList(SCANNED, Tag.TAG_STRING);
        // Copies the ids into a LinkedHashSet, which keeps scan order for the client.
        for (int i = 0; i < list.size(); i++) set.add(list.getString(i));
        return set;
    }

    public static boolean isScanned(Player player, String typeId) {
        return getScanned(player).contains(typeId);
    }

    public static boolean addScanned(ServerPlayer player, String typeId) {
        ListTag list = root(player).getList(SCANNED, Tag.TAG_STRING);
        // A duplicate id returns false without writing or syncing.
        for (int i = 0; i < list.size(); i++) if (list.getString(i).equals(typeId)) return false;
        list.add(StringTag.valueOf(typeId));
        // The list is put back because getList hands out a new, detached list when the key is
        // missing.
        root(player).put(SCANNED, list);
        sync(player);
        return true;
    }

    public static int getInsight(Player player) {
        return root(player).getInt(INSIGHT);
    }

    public static int addInsight(ServerPlayer player, int amount) {
        int before = getInsight(player);
        // Clamps the total to 0..Insight.cap(player) and returns the change actually applied.
        // Example: with insight 8, a cap of 10 and an amount of 5, it stores 10 and returns 2.
        int after = Math.max(0, Math.min(Insight.cap(player), before + amount));
        root(player).putInt(INSIGHT, after);
        sync(player);
        return after - before;
    }

    public static void reset(ServerPlayer player) {
        // Drops scans and insight together, and root recreates an empty compound on the next
        // access.
        player.getPersistentData().remove(KEY);
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new ScanDataSyncPacket(getScanned(player), getInsight(player)));
    }
}
