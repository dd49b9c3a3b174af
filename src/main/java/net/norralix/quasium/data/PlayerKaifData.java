/*
 * Stores a player's Kaif as an int in persistent data, clamped to -100..100, and sends each new
 * value to that player's client. addKaif and subtractKaif both go through change, which posts a
 * KaifChangeEvent that can cancel the change or alter its delta before setKaifValue stores it.
 */
package net.norralix.quasium.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.advancements.triggers.QuasiumModAdvancements;
import net.norralix.quasium.api.KaifChangeEvent;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.network.KaifUpdatePacket;

/**
 * Handles player-specific Kaif data, including retrieval, modification, and synchronization.
 */
public class PlayerKaifData {
    public static final String PLAYER_KAIF_KEY = "QuasiumPlayerKaif";

    public static final int MAX_KAIF = 100;
    public static final int MIN_KAIF = -100;

    private static final int KAIF_ADVANCEMENT_THRESHOLD = 30;

    private static final ResourceLocation KAIF_ADVANCEMENT_ID =
            ResourceLocation.fromNamespaceAndPath("quasium", "kaif/kaif_level_30");

    public static int getKaifValue(Player player) {
        CompoundTag persistentData = player.getPersistentData();

        return persistentData.getInt(PLAYER_KAIF_KEY);
    }

    public static void setKaifValue(Player player, int kaifValue) {
        // The value is clamped first, so 95 plus 10 stores 100. For a server player, non-negative
        // values also fire the Kaif level advancement trigger, and every value is sent in a
        // KaifUpdatePacket; for any other player only the tag is written.
        int newKaif = Math.max(MIN_KAIF, Math.min(MAX_KAIF, kaifValue));

        CompoundTag persistentData = player.getPersistentData();
        persistentData.putInt(PLAYER_KAIF_KEY, newKaif);

        if (player instanceof ServerPlayer serverPlayer) {
            if (newKaif >= 0) {
                QuasiumModAdvancements.KAIF_LEVEL.get().trigger(serverPlayer, newKaif);
            }

            PacketDistributor.sendToPlayer(serverPlayer, new KaifUpdatePacket(newKaif));
        }
    }

    public static void syncOnLogin(ServerPlayer serverPlayer) {
        PacketDistributor.sendToPlayer(serverPlayer, new KaifUpdatePacket(getKaifValue(serverPlayer)));
    }

    public static void addKaif(Player player, int amount) {
        // Only gains pass through PlayerZones.boostKaif; losses are applied unchanged.
        change(player, PlayerZones.boostKaif(player, amount));
    }

    public static void subtractKaif(Player player, int amount) {
        change(player, -amount);
    }

    private static void change(Player player, int delta) {
        // The delta is read back from the posted event, so listeners may have replaced it.
        int before = getKaifValue(player);
        KaifChangeEvent event = NeoForge.EVENT_BUS.post(new KaifChangeEvent(player, before, delta));
        if (event.isCanceled()) return;
        setKaifValue(player, before + event.delta());
    }
}
