/*
 * Starts a backpack hookah puff on the server after a fixed chain of checks: the curio is worn,
 * the pipe is held without cooldown, the player is not already puffing, and the backpack state
 * gives no cold reason. Only a missing curio or a cold reason produces feedback; the other checks
 * fail silently.
 */
package net.norralix.quasium.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.hookah.HookahSignals;
import net.norralix.quasium.item.HookahPipeItem;
import net.norralix.quasium.item.ModItems;

import top.theillusivec4.curios.api.CuriosApi;

public class PacketStartPuffingBackpackHandler {

    public static void handle(PacketStartPuffingBackpack payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Check if player has backpack hookah via Curios
            boolean hasBackpackHookah = CuriosApi.getCuriosHelper()
                    .findFirstCurio(player, ModItems.BACKPACK_HOOKAH.get())
                    .isPresent();
            if (!hasBackpackHookah) {
                player.sendSystemMessage(Component.translatable("quasium.message.no_backpack_hookah"));
                return;
            }
            if (!HookahPipeItem.holdsPipe(player) || HookahPipeItem.coolingDown(player)) return;
            BackpackHookahState state = BackpackHookahState.getOrCreate(player);
            // Returning when already puffing keeps a repeated packet from restarting the puff.
            if (state.isPuffing()) return;
            // A non-null reason blocks the start and is passed to HookahSignals.refuse; null means
            // startPuffing may run.
            String cold = state.coldReason();
            if (cold != null) {
                HookahSignals.refuse(player, cold);
            } else {
                state.startPuffing();
            }
        });
    }
}
