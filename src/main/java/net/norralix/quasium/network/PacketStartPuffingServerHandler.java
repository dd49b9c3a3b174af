/*
 * Starts a puff from a placed hookah for a server player. handle only defers to start, which is
 * public and holds every check, in this order: distance, held pipe and cooldown, loaded chunk,
 * hookah block entity, a connection entity linking this player to this block, and the block's cold
 * reason. The first matching connection then begins puffing.
 */
package net.norralix.quasium.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.hookah.HookahSignals;
import net.norralix.quasium.item.HookahPipeItem;

public class PacketStartPuffingServerHandler {
    /**
     * Squared distance limit to the block centre. 64 means 8 blocks, so a player 9 blocks away
     * (81) is ignored.
     */
    private static final double MAX_DISTANCE_SQ = 64.0D;

    public static void handle(PacketStartPuffing payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                start(player, payload.blockPos());
            }
        });
    }

    public static void start(ServerPlayer player, BlockPos blockPos) {
        if (SableCompat.distanceSqrToBlockCenter(player, blockPos) > MAX_DISTANCE_SQ) return;
        if (!HookahPipeItem.holdsPipe(player) || HookahPipeItem.coolingDown(player)) return;

        // An unloaded position ends the request with no message.
        if (player.level().isLoaded(blockPos)) {
            BlockEntity blockEntity = player.level().getBlockEntity(blockPos);
            if (!(blockEntity instanceof HookahBlockEntity hookahBlockEntity)) return;

            // The one-block box grows by 13.25 on every side, making it 27.5 blocks across, to
            // find connection entities near the hookah.
            AABB searchBox = new AABB(blockPos).inflate(13.25);
            List<HookahConnectionEntity> connections = player.level().getEntitiesOfClass(
                    HookahConnectionEntity.class,
                    searchBox,
                    connection -> {
                        // Both the player UUID and the hookah position must match; the null checks
                        // keep connections without those values out of the list.
                        boolean isPlayerMatch = connection.getAttachedPlayerUUID() != null &&
                                connection.getAttachedPlayerUUID().equals(player.getUUID());
                        boolean isHookahMatch = connection.getHookahBlockPos() != null &&
                                connection.getHookahBlockPos().equals(blockPos);
                        return isPlayerMatch && isHookahMatch;
                    }
            );
            // If no link exists between this player and this hookah, the request is refused with
            // the not_connected reason.
            if (connections.isEmpty()) {
                HookahSignals.refuse(player, "not_connected");
                return;
            }

            String cold = hookahBlockEntity.coldReason();
            if (cold != null) {
                HookahSignals.refuse(player, cold);
                return;
            }

            // If several connections match, only the first one returned starts puffing.
            HookahConnectionEntity connection = connections.get(0);
            connection.startPuffing(hookahBlockEntity);
        }
    }
}
