/*
 * Handles the open-menu request on the server. It first confirms that the sender is a server
 * player wearing the backpack hookah in a Curios slot, then fetches that player's backpack state
 * and opens a menu built from it.
 */
package net.norralix.quasium.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.item.ModItems;

import top.theillusivec4.curios.api.CuriosApi;

public class PacketOpenBackpackHookahGuiHandler {

    public static void handle(PacketOpenBackpackHookahGui payload, IPayloadContext context) {
        // enqueueWork moves the checks onto the main game thread, where player inventory and menus
        // may be touched.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            boolean hasBackpackHookah = CuriosApi.getCuriosHelper()
                    .findFirstCurio(player, ModItems.BACKPACK_HOOKAH.get())
                    .isPresent();
            // Without the curio, the player gets a translated notice and no menu opens.
            if (!hasBackpackHookah) {
                player.sendSystemMessage(Component.translatable("quasium.message.no_backpack_hookah"));
                return;
            }
            BackpackHookahState state = BackpackHookahState.getOrCreate(player);
            player.openMenu(new BackpackHookahMenuProvider(state));
        });
    }
}
