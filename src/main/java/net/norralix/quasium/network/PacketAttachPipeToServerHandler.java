/*
 * Handles a client's request to connect its hookah pipe to a hookah block on the server. The
 * packet handler passes the work to attach on the main thread. attach checks reach, the held pipe
 * and that a hookah block entity is present. It then ends the player's other links (connections to
 * other hookahs, backpack puffing and minecart hooks) before it creates a connection entity. Every
 * path past the held-pipe check sends a PacketSyncHookahConnection, so the client's view of its
 * pipe follows the server's result.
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
import net.norralix.quasium.cart.HookahMinecart;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.item.ModItems;

import org.slf4j.Logger;

public class PacketAttachPipeToServerHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static void handle(PacketAttachPipeToServer payload, IPayloadContext context) {
        // Work is queued rather than run directly in the handler because it reads and changes the
        // level and its entities; a context whose player is not a ServerPlayer is ignored.
        context.enqueueWork(() -> {
            Player maybePlayer = context.player();
            if (maybePlayer instanceof ServerPlayer player) {
                attach(player, payload.blockPos());
            }
        });
    }

    /**
     * Public, so it can be called without a packet; it returns nothing and reports every result
     * through chat messages and sync packets of its own.
     */
    public static void attach(ServerPlayer player, BlockPos blockPos) {
        // 12.25 is 3.5 squared, so a player more than 3.5 blocks from the block centre gets an
        // action-bar message and nothing changes. For example, 4 blocks away gives 16 > 12.25, so
        // the request is refused.
        if (SableCompat.distanceSqrToBlockCenter(player, blockPos) > 12.25) {
            player.displayClientMessage(Component.translatable("quasium.message.pipe_too_far"), true);
            return;
        }

        // Either hand may hold the pipe; without one the request is dropped with no message and no
        // sync packet.
        boolean holdingPipe = player.getMainHandItem().is(ModItems.HOOKAH_PIPE.get())
                || player.getOffhandItem().is(ModItems.HOOKAH_PIPE.get());
        if (!holdingPipe) return;

        // The block entity is looked up only when the position is loaded; otherwise the client is
        // told it has no hookah connection.
        if (player.level().isLoaded(blockPos)) {
            BlockEntity blockEntity = player.level().getBlockEntity(blockPos);
            if (blockEntity instanceof HookahBlockEntity hookahBlockEntity) {
                // Finds every connection entity tied to this player within 64 blocks of the player
                // in each direction; connections outside that box are not found and stay in place.
                List<HookahConnectionEntity> allPlayerConnections = player.level().getEntitiesOfClass(
                        HookahConnectionEntity.class,
                        new AABB(player.blockPosition()).inflate(64.0D),
                        e -> e.getAttachedPlayerUUID() != null && e.getAttachedPlayerUUID().equals(player.getUUID())
                );
                // Drop this player's connections to any other hookah
                for (HookahConnectionEntity oldConn : allPlayerConnections) {
                    // The connection to the requested hookah is kept, so a repeated request
                    // reaches the already-attached branch below instead of being torn down and
                    // rebuilt.
                    if (blockPos.equals(oldConn.getHookahBlockPos())) continue;
                    BlockEntity oldBe = player.level().getBlockEntity(oldConn.getHookahBlockPos());
                    // stopPuffing runs only if the old hookah's block entity is still present, but
                    // the old connection entity is discarded either way.
                    if (oldBe instanceof HookahBlockEntity oldHookahBe) {
                        oldConn.stopPuffing(oldHookahBe, player);
                    }
                    oldConn.discard();
                }

                // Before attaching, backpack puffing is stopped and the client is told its
                // backpack pipe is off, and the player's minecart hooks are released next, so the
                // new hookah becomes the player's only source.
                BackpackHookahState backpackState = BackpackHookahState.getState(player.getUUID());
                if (backpackState != null && backpackState.isPuffing()) {
                    backpackState.stopPuffing();
                    PacketDistributor.sendToPlayer(player, new PacketSyncBackpackPipeConnection(false));
                }

                HookahMinecart.unhookAll(player);

                // Looks for a connection from this player to exactly this hookah within 13.25
                // blocks of it, so a repeated request does not add a second entity for a pair
                // already in that box.
                List<HookahConnectionEntity> existingConnections = player.level().getEntitiesOfClass(
                        HookahConnectionEntity.class,
                        new AABB(blockPos).inflate(13.25D),
                        hookahConnection -> hookahConnection.getAttachedPlayerUUID() != null &&
                                hookahConnection.getAttachedPlayerUUID().equals(player.getUUID()) &&
                                hookahConnection.getHookahBlockPos() != null &&
                                hookahConnection.getHookahBlockPos().equals(blockPos)
                );

                // Both branches send the position back, so the client shows the pipe as attached
                // whether the entity is new or already existed.
                if (existingConnections.isEmpty()) {
                    HookahConnectionEntity connectionEntity = new HookahConnectionEntity(player.level(), player.getUUID(), blockPos);
                    player.level().addFreshEntity(connectionEntity);
                    player.sendSystemMessage(Component.translatable("quasium.message.pipe_attached"));
                    PacketDistributor.sendToPlayer(player, new PacketSyncHookahConnection(Optional.of(blockPos)));
                } else {
                    player.sendSystemMessage(Component.translatable("quasium.message.pipe_already_attached"));
                    PacketDistributor.sendToPlayer(player, new PacketSyncHookahConnection(Optional.of(blockPos)));
                }
            } else {
                // The position is loaded but holds no hookah block entity; nothing is created and
                // the client's connection is cleared.
                player.sendSystemMessage(Component.translatable("quasium.message.hookah_missing"));
                PacketDistributor.sendToPlayer(player, new PacketSyncHookahConnection(Optional.empty()));
                LOGGER.debug("Server: Hookah Block Entity not found at {} when handling PacketAttachPipeToServer.", blockPos);
            }
        } else {
            player.sendSystemMessage(Component.translatable("quasium.message.hookah_not_loaded"));
            PacketDistributor.sendToPlayer(player, new PacketSyncHookahConnection(Optional.empty()));
            LOGGER.debug("Server: Block not loaded at {} when handling PacketAttachPipeToServer.", blockPos);
        }
    }
}
