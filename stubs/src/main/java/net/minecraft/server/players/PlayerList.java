// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Logs the player in: it joins the list and its level, then PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        server.getProfileCache().add(player.getGameProfile());
        ServerLevel level = player.serverLevel();
        if (level != null) {
            level.addNewPlayer(player);
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * Unlike NeoForge, no PlayerLoggedOutEvent is posted and the player's data is not saved.
     */
    public void remove(ServerPlayer player) {
        players.remove(player);
        ServerLevel level = player.serverLevel();
        if (level != null) {
            level.removePlayerImmediately(player);
        }
        player.getAdvancements().stopListening();
        player.disconnect();
    }

    /**
     * The player comes back (from death, or from the End with everything kept) as a new ServerPlayer at the
     * overworld's spawn, on the same connection, keeping its advancements, stats, recipes and game mode: the
     * attachments that survive are copied, PlayerEvent.Clone is posted, the new player joins, then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        player.serverLevel().removePlayerImmediately(player, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        // Minecraft respawns the player at its bed or anchor in its respawn dimension when it has
        // one; this stub always uses the overworld.
        ServerPlayer respawned = new ServerPlayer(server, server.overworld(), player.getGameProfile(), player.clientInformation());
        respawned.connection = player.connection;
        respawned.connection.player = respawned;
        respawned.keepRecordsOf(player);
        player.copyAttachmentsTo(respawned, !keepAllPlayerData);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(respawned, player, !keepAllPlayerData));
        players.remove(player);
        players.add(respawned);
        respawned.serverLevel().addNewPlayer(respawned);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(respawned, keepAllPlayerData));
        return respawned;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(player -> player.getGameProfile().getName()).toArray(String[]::new);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer player : players) {
            player.connection.send(packet);
        }
    }

    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer player : players) {
            if (player.level().dimension() == dimension) {
                player.connection.send(packet);
            }
        }
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }

    public boolean isOp(com.mojang.authlib.GameProfile profile) {
        // Every profile counts as an operator here; Minecraft checks the ops list.
        return true;
    }
}
