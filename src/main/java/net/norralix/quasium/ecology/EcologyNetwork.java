/*
 * Registers one server-to-client payload and builds it from a chunk's packed position, its smoke
 * density and its smog level. The two sendChunk overloads differ only in audience: every player
 * tracking the chunk, or a single player. Both read the chunk at the moment of the call, so a
 * packet carries the chunk's current state.
 */
package net.norralix.quasium.ecology;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The County's one packet: the chunk smog payload. */
@EventBusSubscriber(modid = "quasium")
public final class EcologyNetwork {

    private EcologyNetwork() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Payloads are registered under the version string "1"; raise it if the layout of
        // ChunkSmogPacket's codec changes.
        PayloadRegistrar registrar = event.registrar("1");
        // playToClient allows only the server-to-client direction, and ChunkSmogPacket::handle
        // runs on the receiving client.
        registrar.playToClient(ChunkSmogPacket.ID, ChunkSmogPacket.STREAM_CODEC, ChunkSmogPacket::handle);
    }

    /** Sends one chunk's smog reading to everyone tracking it. */
    public static void sendChunk(LevelChunk chunk) {
        // Client-side chunks are skipped, because the tracking-player lookup needs a ServerLevel.
        if (chunk.getLevel() instanceof ServerLevel level) {
            PacketDistributor.sendToPlayersTrackingChunk(level, chunk.getPos(), packet(chunk));
        }
    }

    /** Sends one chunk's smog reading to a single player. */
    public static void sendChunk(ServerPlayer player, LevelChunk chunk) {
        PacketDistributor.sendToPlayer(player, packet(chunk));
    }

    private static ChunkSmogPacket packet(LevelChunk chunk) {
        // The position travels as one long from ChunkPos.toLong, with x in the low 32 bits and z
        // in the high 32 bits.
        return new ChunkSmogPacket(chunk.getPos().toLong(),
                SmokeDensity.density(chunk), SmokeDensity.smog(chunk).level());
    }
}
