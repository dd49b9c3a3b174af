/*
 * Registers the smoke kiln menu type with the client, so opening that menu shows a SmokeKilnScreen
 * built from the menu, the player inventory and the title.
 */
package net.norralix.quasium.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.norralix.quasium.kiln.KilnBlocks;
import net.norralix.quasium.screen.SmokeKilnScreen;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class KilnClientEvents {

    private KilnClientEvents() {}

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        event.register(KilnBlocks.SMOKE_KILN_MENU.get(),
                (menu, inventory, title) -> new SmokeKilnScreen(menu, inventory, title));
    }
}
