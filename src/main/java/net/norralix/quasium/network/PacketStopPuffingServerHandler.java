/*
 * Ends a puff at a placed hookah on the server. It resolves the block entity at the sent position
 * and looks for this player's connection entity to that block. It then releases the smoke cast and
 * stops the connection's puff. Each failed step sends the player a translated message naming the
 * reason.
 */
package net.norralix.quasium.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.magic.SmokeCasting;

public class PacketStopPuffingServerHandler {

    public static void handle(PacketStopPuffing payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                BlockPos blockPos = payload.blockPos();
                
                // If the position is not loaded, control skips straight to the hookah_not_loaded
                // message.
                if (player.level().isLoaded(blockPos)) {
                    BlockEntity blockEntity = player.level().getBlockEntity(blockPos);
                    
                    if (blockEntity instanceof HookahBlockEntity hookahBlockEntity) {
                        // The search box grows the block by 12.25 on every side. A connection must
                        // carry both this player's UUID and this block's position.
                        List<HookahConnectionEntity> connections = player.level().getEntitiesOfClass(
                                HookahConnectionEntity.class,
                                new AABB(blockPos).inflate(12.25),
                                connection -> connection.getAttachedPlayerUUID() != null &&
                                        connection.getAttachedPlayerUUID().equals(player.getUUID()) &&
                                        connection.getHookahBlockPos() != null &&
                                        connection.getHookahBlockPos().equals(blockPos)
                        );
                        
                            if (!connections.isEmpty()) {
                                // Only the first matching connection is stopped.
                                HookahConnectionEntity connectionEntity = connections.get(0);
                                // SmokeCasting.release is given the block entity before
                                // stopPuffing runs on the connection.
                                SmokeCasting.release(player, hookahBlockEntity);
                                connectionEntity.stopPuffing(hookahBlockEntity, player);
                            } else {
                                player.sendSystemMessage(Component.translatable("quasium.message.not_connected"));
                            }
                        } else {
                            // Reached when the loaded position holds no hookah block entity.
                            player.sendSystemMessage(Component.translatable("quasium.message.hookah_missing"));
                        }
                    } else {
                        player.sendSystemMessage(Component.translatable("quasium.message.hookah_not_loaded"));
                    }
            }
        });
    }
}
