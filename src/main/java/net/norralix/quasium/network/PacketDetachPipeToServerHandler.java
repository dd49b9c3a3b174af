/*
 * Server handler that removes a player's pipe connection from a hookah block. On the main thread
 * it checks reach, that the position is loaded and that a hookah block entity is there. It then
 * finds this player's connection entity for that position, stops its puffing and discards it.
 * Every path after the reach check tells the client it has no hookah connection, so the client's
 * state is cleared even when nothing was attached.
 */
package net.norralix.quasium.network;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.entity.HookahConnectionEntity;

import org.slf4j.Logger;

public class PacketDetachPipeToServerHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Detach reach is 8 blocks, wider than the 3.5 blocks the attach handler allows, so a player
     * who has stepped back after attaching can still detach.
     */
    private static final double MAX_DISTANCE_SQ = 8.0D * 8.0D; // 8 blocks

    public static void handle(PacketDetachPipeToServer payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player maybePlayer = context.player();
            if (maybePlayer instanceof ServerPlayer player) {
                BlockPos blockPos = payload.blockPos();
                // A request from too far away is only logged; the client gets neither a message
                // nor a sync packet. For example, 9 blocks away gives 81 > 64, so the request is
                // refused.
                if (SableCompat.distanceSqrToBlockCenter(player, blockPos) > MAX_DISTANCE_SQ) {
                    LOGGER.debug("Server: Player {} tried to detach pipe from hookah at {} but is too far away.", player.getName().getString(), blockPos);
                    return;
                }

                if (player.level().isLoaded(blockPos)) {
                    BlockEntity blockEntity = player.level().getBlockEntity(blockPos);
                    if (blockEntity instanceof HookahBlockEntity hookahBlockEntity) {
                        // Same search as on attach: connections of this player whose hookah
                        // position equals blockPos, within 13.25 blocks of the block.
                        List<HookahConnectionEntity> existingConnections = player.level().getEntitiesOfClass(
                                HookahConnectionEntity.class,
                                new AABB(blockPos).inflate(13.25D),
                                hookahConnection -> hookahConnection.getAttachedPlayerUUID() != null &&
                                        hookahConnection.getAttachedPlayerUUID().equals(player.getUUID()) &&
                                        hookahConnection.getHookahBlockPos() != null &&
                                        hookahConnection.getHookahBlockPos().equals(blockPos)
                        );

                        if (existingConnections.isEmpty()) {
                            player.sendSystemMessage(Component.translatable("quasium.message.no_pipe_attached"));
                            PacketDistributor.sendToPlayer(player, new PacketSyncHookahConnection(Optional.empty()));
                        } else {
                            // Only the first match is stopped and discarded; any further matches
                            // in the list stay in place.
                            HookahConnectionEntity connectionEntity = existingConnections.get(0);
                            // Puffing is stopped before the entity is discarded, while both the
                            // entity and the block entity are still present.
                            connectionEntity.stopPuffing(hookahBlockEntity, player);
                            connectionEntity.discard();
                            player.sendSystemMessage(Component.translatable("quasium.message.pipe_detached"));
                            PacketDistributor.sendToPlayer(player, new PacketSyncHookahConnection(Optional.empty()));
                        }
                    } else {
                        player.sendSystemMessage(Component.translatable("quasium.message.hookah_missing"));
                        PacketDistributor.sendToPlayer(player, new PacketSyncHookahConnection(Optional.empty()));
                        LOGGER.debug("Server: Hookah Block Entity not found at {} when handling PacketDetachPipeToServer.", blockPos);
                    }
                } else {
                    player.sendSystemMessage(Component.translatable("quasium.message.hookah_not_loaded"));
                    PacketDistributor.sendToPlayer(player, new PacketSyncHookahConnection(Optional.empty()));
                    LOGGER.debug("Server: Block not loaded at {} when handling PacketDetachPipeToServer.", blockPos);
                }
            }
        });
    }
}
