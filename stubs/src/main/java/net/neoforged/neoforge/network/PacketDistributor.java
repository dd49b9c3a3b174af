// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Sends payloads to players through their connections (each payload wrapped in a
 * ClientboundCustomPayloadPacket), or to the server through the client's connection.
 * A player "tracks" a chunk or entity when it is in the same level within {@link #TRACKING_CHUNKS}
 * chunks of it.
 */
public final class PacketDistributor {
    /** The view distance, in chunks, the stand-in server uses for tracking. */
    public static final int TRACKING_CHUNKS = 10;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload, payloads);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            send(player, payload, payloads);
        }
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            if (player == excluded) {
                continue;
            }
            double dx = x - player.getX();
            double dy = y - player.getY();
            double dz = z - player.getZ();
            if (dx * dx + dy * dy + dz * dz < radius * radius) {
                send(player, payload, payloads);
            }
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("Cannot send clientbound payloads with no server running");
        }
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            send(player, payload, payloads);
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Trackers here are the players in the entity's level within TRACKING_CHUNKS chunks of its
        // chunk on both axes, unlike NeoForge, which asks the level's chunk source, so that each
        // entity type's own tracking range and the server's view distance decide.
        for (ServerPlayer player : tracking(entity)) {
            if (player != entity) {
                send(player, payload, payloads);
            }
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity instanceof ServerPlayer self) {
            send(self, payload, payloads);
        }
        sendToPlayersTrackingEntity(entity, payload, payloads);
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // A player counts as watching the chunk when within TRACKING_CHUNKS chunks of it on both
        // axes, unlike NeoForge, which asks the chunk map which players have that chunk loaded.
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            if (near(player, chunkPos)) {
                send(player, payload, payloads);
            }
        }
    }

    /** Client side: sends to the server through the client's connection. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send serverbound payloads with no connection");
        }
        connection.send(new ServerboundCustomPayloadPacket(payload));
        for (CustomPacketPayload extra : payloads) {
            connection.send(new ServerboundCustomPayloadPacket(extra));
        }
    }

    private static List<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        if (entity.level() instanceof ServerLevel level) {
            ChunkPos at = entity.chunkPosition();
            for (ServerPlayer player : level.players()) {
                if (near(player, at)) {
                    out.add(player);
                }
            }
        }
        return out;
    }

    private static boolean near(ServerPlayer player, ChunkPos chunkPos) {
        ChunkPos at = player.chunkPosition();
        return Math.max(Math.abs(at.x - chunkPos.x), Math.abs(at.z - chunkPos.z)) <= TRACKING_CHUNKS;
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Each payload goes out as its own packet in this stub, unlike NeoForge, which wraps two
        // or more payloads in one bundle packet so the client handles them together.
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        for (CustomPacketPayload extra : payloads) {
            player.connection.send(new ClientboundCustomPayloadPacket(extra));
        }
    }
}
