/*
 * Binds the smoke boiler menu type to SmokeBoilerScreen on the client, so opening that menu shows
 * this screen.
 */
package net.norralix.quasium.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.norralix.quasium.draft.GeneratorBlocks;
import net.norralix.quasium.screen.SmokeBoilerScreen;

/** Client-only boiler screen wiring. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class GeneratorClient {

    private GeneratorClient() {}

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // The constructor reference builds a fresh screen from the menu, the player inventory and
        // the title each time the menu opens.
        event.register(GeneratorBlocks.SMOKE_BOILER_MENU.get(), SmokeBoilerScreen::new);
    }
}
