/*
 * Ends a backpack hookah puff on the server. If the curio is missing or the state is not puffing,
 * the request does nothing.
 */
package net.norralix.quasium.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.SmokeCasting;

import top.theillusivec4.curios.api.CuriosApi;

public class PacketStopPuffingBackpackHandler {

    public static void handle(PacketStopPuffingBackpack payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            // Check if player has backpack hookah via Curios
            boolean hasBackpackHookah = CuriosApi.getCuriosHelper()
                    .findFirstCurio(player, ModItems.BACKPACK_HOOKAH.get())
                    .isPresent();

            // Unlike the start request, no message is sent here.
            if (!hasBackpackHookah) {
                return;
            }

            BackpackHookahState state = BackpackHookahState.getOrCreate(player);
            if (state.isPuffing()) {
                // release runs before stopPuffing, so it receives the state while the state still
                // reports puffing.
                SmokeCasting.release(player, state);
                state.stopPuffing();
            }
        });
    }
}
