/*
 * Server handler for the backpack pipe detach request. If the player wears the backpack hookah in
 * a Curios slot, it stops puffing in the player's backpack hookah state. In every case it tells
 * the client the backpack pipe is disconnected.
 */
package net.norralix.quasium.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.item.ModItems;

import top.theillusivec4.curios.api.CuriosApi;

public class PacketDetachPipeBackpackHandler {

    public static void handle(PacketDetachPipeBackpack payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player maybePlayer = context.player();

            if (maybePlayer instanceof ServerPlayer player) {
                boolean hasBackpackHookah = CuriosApi.getCuriosHelper()
                        .findFirstCurio(player, ModItems.BACKPACK_HOOKAH.get())
                        .isPresent();

                // Without the backpack hookah equipped, nothing is stopped and no chat message is
                // shown, but the client is still told the pipe is off.
                if (!hasBackpackHookah) {
                    PacketDistributor.sendToPlayer(player, new PacketSyncBackpackPipeConnection(false));
                    return;
                }

                // getOrCreate can return a fresh state; detaching while not puffing still sends
                // the sync packet and the detach message.
                BackpackHookahState state = BackpackHookahState.getOrCreate(player);
                if (state.isPuffing()) {
                    state.stopPuffing();
                }

                PacketDistributor.sendToPlayer(player, new PacketSyncBackpackPipeConnection(false));
                player.sendSystemMessage(Component.translatable("quasium.message.pipe_detached_backpack"));
            }
        });
    }
}
