/*
 * Registers every mod payload with NeoForge under the "quasium" namespace and offers helpers for
 * server-side broadcasts. register runs from RegisterPayloadHandlersEvent. Each call binds a
 * payload type id, its stream codec and its handler, and picks the direction and phase by the
 * registrar method used. The two send helpers act only when given server-side objects, and each
 * sends to every player who tracks a block's chunk or an entity.
 */
package net.norralix.quasium.network;

import com.mojang.logging.LogUtils;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.norralix.quasium.golem.GolemBindPacket;
import net.norralix.quasium.golem.GolemFeedPacket;
import net.norralix.quasium.golem.GolemProfile;
import net.norralix.quasium.screen.ProgramEditPacket;

import org.slf4j.Logger;

public class ModPackets {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered through this one registrar, so all share the "quasium"
        // namespace.
        PayloadRegistrar r = event.registrar("quasium");

        // playToClient covers payloads the server sends to clients during the play phase; the
        // handler runs on the client.
        r.playToClient(KaifUpdatePacket.ID, KaifUpdatePacket.STREAM_CODEC, KaifUpdatePacket::handle);

        // These hookah payloads keep their client logic in separate handler classes rather than in
        // the payload records.
        r.playToClient(PacketSpawnSmoke.ID,  PacketSpawnSmoke.STREAM_CODEC,  PacketSpawnSmokeClientHandler::handle);
        r.playToClient(PacketHookahPuffData.ID, PacketHookahPuffData.STREAM_CODEC, PacketHookahPuffDataClientHandler::handle);
        r.playToClient(PacketStopHookahPuffSoundClient.ID, PacketStopHookahPuffSoundClient.STREAM_CODEC, PacketStopHookahPuffSoundClient::handle);

        r.playToClient(PacketSyncHookahConnection.ID, PacketSyncHookahConnection.STREAM_CODEC, PacketSyncHookahConnectionHandler::handle);

        r.playToClient(TobaccoDataSyncPacket.ID, TobaccoDataSyncPacket.STREAM_CODEC, TobaccoDataSyncPacket::handle);

        r.playToClient(OreLuckDataSyncPacket.ID, OreLuckDataSyncPacket.STREAM_CODEC, OreLuckDataSyncPacket::handle);

        r.playToClient(OverdoseStatusPacket.ID, OverdoseStatusPacket.STREAM_CODEC, OverdoseStatusPacket::handle);

        r.playToClient(ProgressionArticlesSyncPacket.ID, ProgressionArticlesSyncPacket.STREAM_CODEC, ProgressionArticlesSyncPacket::handle);

        // playToServer covers payloads sent from client to server during play. Their handlers run
        // on the server, where context.player() is the sender.
        r.playToServer(PacketStartPuffing.ID, PacketStartPuffing.STREAM_CODEC, PacketStartPuffingServerHandler::handle);
        r.playToServer(PacketStopPuffing.ID,  PacketStopPuffing.STREAM_CODEC,  PacketStopPuffingServerHandler::handle);
        r.playToServer(PacketAttachPipeToServer.ID, PacketAttachPipeToServer.STREAM_CODEC, PacketAttachPipeToServerHandler::handle);
        r.playToServer(PacketDetachPipeToServer.ID, PacketDetachPipeToServer.STREAM_CODEC, PacketDetachPipeToServerHandler::handle);
        r.playToServer(PacketModularHookahInteract.ID, PacketModularHookahInteract.STREAM_CODEC, PacketModularHookahInteractHandler::handle);

        r.playToServer(PacketOpenBackpackHookahGui.ID, PacketOpenBackpackHookahGui.STREAM_CODEC, PacketOpenBackpackHookahGuiHandler::handle);
        r.playToServer(PacketAttachPipeBackpack.ID, PacketAttachPipeBackpack.STREAM_CODEC, PacketAttachPipeBackpackHandler::handle);
        r.playToServer(PacketDetachPipeBackpack.ID, PacketDetachPipeBackpack.STREAM_CODEC, PacketDetachPipeBackpackHandler::handle);
        r.playToServer(PacketStartPuffingBackpack.ID, PacketStartPuffingBackpack.STREAM_CODEC, PacketStartPuffingBackpackHandler::handle);
        r.playToServer(PacketStopPuffingBackpack.ID, PacketStopPuffingBackpack.STREAM_CODEC, PacketStopPuffingBackpackHandler::handle);
        r.playToClient(PacketBackpackHookahPuffData.ID, PacketBackpackHookahPuffData.STREAM_CODEC, PacketBackpackHookahPuffDataClientHandler::handle);
        r.playToClient(PacketSyncBackpackPipeConnection.ID, PacketSyncBackpackPipeConnection.STREAM_CODEC, PacketSyncBackpackPipeConnectionHandler::handle);

        r.playToClient(MagicStatePacket.ID, MagicStatePacket.STREAM_CODEC, MagicStatePacket::handle);

        r.playToClient(ScanDataSyncPacket.ID, ScanDataSyncPacket.STREAM_CODEC, ScanDataSyncPacket::handle);
        r.playToClient(OreGlowPacket.ID, OreGlowPacket.STREAM_CODEC, OreGlowPacket::handle);

        // commonToClient registers this payload for both the configuration and play phases, so it
        // can be sent before the player joins the world. The lambda simply forwards to handle.
        r.commonToClient(SmokecraftDataPacket.ID, SmokecraftDataPacket.STREAM_CODEC,
                (payload, context) -> SmokecraftDataPacket.handle(payload, context));

        r.playToClient(ZoneStatePacket.ID, ZoneStatePacket.STREAM_CODEC, ZoneStatePacket::handle);
        r.playToClient(ZoneRingPacket.ID, ZoneRingPacket.STREAM_CODEC, ZoneRingPacket::handle);
        r.playToClient(PipeFlowPacket.ID, PipeFlowPacket.STREAM_CODEC, PipeFlowPacket::handle);
        r.playToServer(ExhalePacket.ID, ExhalePacket.STREAM_CODEC, ExhalePacket::handle);

        // The golem and program-edit payloads come from other packages. GolemProfile is itself
        // registered as a clientbound payload.
        r.playToServer(GolemFeedPacket.ID, GolemFeedPacket.STREAM_CODEC, GolemFeedPacket::handle);
        r.playToServer(GolemBindPacket.ID, GolemBindPacket.STREAM_CODEC, GolemBindPacket::handle);
        r.playToServer(ProgramEditPacket.ID, ProgramEditPacket.STREAM_CODEC, ProgramEditPacket::handle);
        r.playToClient(GolemProfile.ID, GolemProfile.STREAM_CODEC, GolemProfile::handle);

        // One serverbound and one clientbound reward payload, each forwarded to its own static
        // handle.
        r.playToServer(ClaimBookRewardPacket.ID, ClaimBookRewardPacket.STREAM_CODEC,
                (payload, context) -> ClaimBookRewardPacket.handle(payload, context));
        r.playToClient(ClaimedRewardsPacket.ID, ClaimedRewardsPacket.STREAM_CODEC,
                (payload, context) -> ClaimedRewardsPacket.handle(payload, context));
    }

    //Sends the packet to all clients who can see this BlockEntity.
    public static <T extends CustomPacketPayload> void sendToClientsTrackingBlock(T packet, BlockEntity blockEntity) {
        // Both checks must pass, so calling this from the client does nothing. ChunkPos shifts the
        // block's x and z right by 4. For example, a block at (35, 64, -1) lies in chunk (2, -1),
        // and only players tracking that chunk receive the packet.
        if (blockEntity.getLevel() instanceof ServerLevel serverLevel &&
                !blockEntity.getLevel().isClientSide()) {
            PacketDistributor.sendToPlayersTrackingChunk(
                    serverLevel,
                    new ChunkPos(blockEntity.getBlockPos()),
                    packet
            );
        }
    }

    //Sends the packet to all clients who can see this Entity and itself.
    public static <T extends CustomPacketPayload> void sendToClientsTrackingEntityAndSelf(T packet, Entity entity) {
        // Reaches every player tracking the entity and, if the entity is itself a player, that
        // player too. On a client level nothing is sent.
        if (entity.level() instanceof ServerLevel && !entity.level().isClientSide()) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, packet);
        }
    }
}
