/*
 * Drives the backpack hookah once per server tick for every online player, checking their Curios
 * slots for the item. Players wearing it get their state created if needed and ticked, with a save
 * to the player every 100 server ticks. All other players go through BackpackHookahState.takenOff.
 */
package net.norralix.quasium.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.item.ModItems;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "quasium", bus = EventBusSubscriber.Bus.GAME)
public class ServerTickHandler {

    @SuppressWarnings("null")
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() == null) {
            return;
        }

        // Process backpack hookah for all players wearing it
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            boolean hasBackpackHookah = CuriosApi.getCuriosHelper()
                    .findFirstCurio(player, ModItems.BACKPACK_HOOKAH.get())
                    .isPresent();

            // The Curios lookup runs for every player on every tick; only the presence of the item
            // matters, not which slot holds it.
            if (hasBackpackHookah) {
                BackpackHookahState state = BackpackHookahState.getOrCreate(player);
                state.tick();

                // Auto-save periodically (every 5 seconds = 100 ticks)
                if (event.getServer().getTickCount() % 100 == 0) {
                    state.saveToPlayer();
                }
            } else {
                // Hookah is not worn
                BackpackHookahState.takenOff(player);
            }
        }
    }
}
