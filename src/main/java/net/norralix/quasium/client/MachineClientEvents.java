/*
 * Client-only subscriber that links the essence pump menu type to its screen during menu screen
 * registration, so opening that menu on the client shows an EssencePumpScreen.
 */
package net.norralix.quasium.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.norralix.quasium.draft.MachineBlocks;
import net.norralix.quasium.screen.EssencePumpMenu;
import net.norralix.quasium.screen.EssencePumpScreen;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class MachineClientEvents {

    private MachineClientEvents() {
    }

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // The lambda's parameter types match the screen constructor, and each opened menu gets a
        // new screen instance.
        event.register(MachineBlocks.ESSENCE_PUMP_MENU.get(),
                (EssencePumpMenu menu, Inventory inv, Component title) ->
                        new EssencePumpScreen(menu, inv, title));
    }
}
