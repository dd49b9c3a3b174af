/*
 * Binds the mixing table's menu type to MixingTableScreen when NeoForge fires
 * RegisterMenuScreensEvent on the client, so opening that menu shows this screen.
 */
package net.norralix.quasium.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.screen.MixingTableScreen;

/**
 * Регистрирует экран стола смешивания на клиенте.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class MixingClientEvents {

    private MixingClientEvents() {
    }

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent e) {
        // The factory builds a new screen from the menu, inventory and title each time the menu
        // opens.
        e.register(MixingBlocks.MIXING_TABLE_MENU.get(),
                (menu, inv, title) -> new MixingTableScreen(menu, inv, title));
    }
}
