/*
 * Registers the hookah minecart's item, entity type and menu type under the quasium namespace, and
 * wires the two network payloads and a logout listener. register hooks the deferred registers and
 * the payload listener onto the mod event bus. The holders below resolve only after the matching
 * registration has run.
 */
package net.norralix.quasium.cart;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Hookah minecart registrations and wiring. */
public final class HookahCarts {

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "quasium");

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "quasium");

    /**
     * Hitbox 0.98 by 0.7 blocks, passenger attachment 0.1875 up, and tracked by clients within 8
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HookahMinecart>> HOOKAH_MINECART =
            ENTITY_TYPES.register("hookah_minecart", () ->
                    EntityType.Builder.of(HookahMinecart::new, MobCategory.MISC)
                            .sized(0.98F, 0.7F)
                            .passengerAttachments(0.1875F)
                            .clientTrackingRange(8)
                            .build("hookah_minecart"));

    /**
     * The cart item does not stack.
     */
    public static final DeferredItem<Item> HOOKAH_MINECART_ITEM =
            ITEMS.register("hookah_minecart", () -> new HookahMinecartItem(new Item.Properties().stacksTo(1)));

    /**
     * CartHookahMenu::new resolves here to the two-argument client constructor, which has no cart.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CartHookahMenu>> HOOKAH_MINECART_MENU =
            MENUS.register("hookah_minecart", () ->
                    new MenuType<>(CartHookahMenu::new, FeatureFlags.VANILLA_SET));

    private HookahCarts() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        MENUS.register(modEventBus);

        // Payload registration listens on the mod bus, while the logout listener below goes on the
        // game event bus.
        modEventBus.addListener(HookahCarts::registerPayloads);

        // A player who logs out lets go of every cart they held.
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
                event -> HookahMinecart.unhookAll(event.getEntity()));
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Protocol version "1"; client and server must register the same version for these
        // payloads.
        PayloadRegistrar registrar = event.registrar("1");

        // Pipe requests go only client to server; hose updates go only server to client.
        registrar.playToServer(CartPipePacket.ID, CartPipePacket.STREAM_CODEC, CartPipePacket::handle);
        registrar.playToClient(CartHosePacket.ID, CartHosePacket.STREAM_CODEC, CartHosePacket::handle);
    }
}
