package net.norralix.quasium.mind;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.data.PlayerTobaccoData;
import net.norralix.quasium.mind.research.Perk;

/**
 * Pushes the per-player mind snapshot back to the client. Players are marked
 * dirty when the server changes something, and the snapshot is flushed twice a
 * second to that player only.
 */
@EventBusSubscriber(modid = "quasium")
public final class MindSync {

    private MindSync() {} // hidden
    private static final int FLUSH_TICKS = 10;

    /**
     * Keyed by UUID rather than by player object. The concurrent set lets marking and flushing
     * touch it without extra locking.
     */
    private static final Set<UUID> DIRTY = ConcurrentHashMap.newKeySet();

    public static void markDirty(ServerPlayer player) {
        DIRTY.add(player.getUUID());
    }

    /** Sends immediately — for moments (login, respawn) we don't want delayed. */
    public static void send(ServerPlayer player) {
        // Cleared before the snapshot is taken. A mark made during or after the snapshot then
        // stays set for the next flush instead of being wiped unsent.
        DIRTY.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new MindPackets.Sync(snapshot(player)));
    }

    private static CompoundTag snapshot(ServerPlayer player) {
        // Copied so the keys added below land only in the packet and never in the player's stored
        // mind data.
        CompoundTag out = MindData.root(player).copy();
        out.put("Tolerance", PlayerTobaccoData.toleranceTag(player));
        out.put("Stats", MindStats.snapshot(player));

        // Volatile props we stamped server-side, so the client needn't guess.
        out.putInt("Stage", PlayerOverdoseData.stage(player));
        out.putFloat("Grams", PlayerOverdoseData.windowGrams(player));
        out.putInt("Tried", PlayerTobaccoData.getTriedFlavors(player).size());

        // Preferences are only sent once the Sommelier perk is owned.
        if (Perk.SOMMELIER.ownedBy(player)) {
            CompoundTag prefs = new CompoundTag();
            PlayerFlavorPreferenceData.getAllPreferences(player).forEach(prefs::putInt);
            out.put("Preferences", prefs);
        }

        return out;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Flushes happen only on every tenth tick, so a dirty player waits at most nine ticks.
        // Several marks in that window collapse into one packet.
        if (player.tickCount % FLUSH_TICKS == 0 && DIRTY.contains(player.getUUID())) {
            send(player);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) send(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) send(player);
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) send(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Login always sends a full snapshot anyway, so a pending mark has no use after logout.
        DIRTY.remove(event.getEntity().getUUID());
    }

}
