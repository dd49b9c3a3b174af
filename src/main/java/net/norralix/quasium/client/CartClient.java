package net.norralix.quasium.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.norralix.quasium.cart.HookahCarts;
import net.norralix.quasium.client.renderer.entity.HookahMinecartRenderer;
import net.norralix.quasium.screen.CartHookahScreen;

/** Client wiring for hookah minecarts: menu screen, renderer, and the connected-cart link. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class CartClient {
    /**
     * Entity id of the linked cart; -1 means no link.
     */
    private static int connectedCart = -1;

    private CartClient() {
    }

    /** Id of the connected cart on the client, or -1 for none. */
    public static int connectedCart() {
        return connectedCart;
    }

    /**
     * Only a non-negative id clears the other links. Passing -1 drops the cart link and leaves any
     * hookah or backpack link as it was.
     */
    public static void setConnectedCart(int cartId) {
        connectedCart = cartId;
        // A cart link replaces any hookah or backpack link.
        if (cartId >= 0) {
            ClientHookahInputHandler.setConnectedHookahPos(null);
            ClientHookahInputHandler.setConnectedToBackpack(false);
        }
    }

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // The lambda builds a fresh screen each time the menu opens.
        event.register(HookahCarts.HOOKAH_MINECART_MENU.get(),
                (menu, inventory, title) -> new CartHookahScreen(menu, inventory, title));
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(HookahCarts.HOOKAH_MINECART.get(), HookahMinecartRenderer::new);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets only the cart id, so a stale entity id cannot carry into the next world. The
        // hookah and backpack links are not touched here.
        connectedCart = -1;
    }
}
