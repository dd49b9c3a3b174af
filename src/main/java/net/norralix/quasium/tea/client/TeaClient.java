/*
 * Binds the samovar menu type to SamovarScreen on the client side only, so opening that menu shows
 * this screen; the class itself is never instantiated.
 */
package net.norralix.quasium.tea.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.norralix.quasium.tea.TeaBlocks;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class TeaClient {
    private TeaClient() {
    }

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        event.register(TeaBlocks.SAMOVAR_MENU.get(),
                (menu, inventory, title) -> new SamovarScreen(menu, inventory, title)
        );
    }
}
