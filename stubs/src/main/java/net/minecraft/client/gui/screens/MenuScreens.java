// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.IContainerFactory;

// The screens registered for menu types, and what the open-screen packet does on the client of the local player.
public class MenuScreens {
    private static RegisterMenuScreensEvent screens = new RegisterMenuScreensEvent();

    // Host hook: the screens the mod registered.
    public static void register(RegisterMenuScreensEvent event) {
        screens = event;
    }

    /**
     * The server opened a menu for a player: for the local player, the extra data is written to a buffer, the client menu
     * made from it by the menu type's factory, and the screen registered for the type (or the game's own, for the crafting and chest menus)
     * set on the client.
     */
    public static void open(ServerPlayer server, AbstractContainerMenu served, Component title, Consumer<RegistryFriendlyByteBuf> extraData) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.getUUID().equals(server.getUUID())) return;
        MenuType<?> type = served.getType();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        if (extraData != null) extraData.accept(buf);
        Inventory inventory = minecraft.player.getInventory();
        AbstractContainerMenu menu = type.constructor() instanceof IContainerFactory<?> factory
                ? factory.create(served.containerId, inventory, buf) : type.create(served.containerId, inventory);
        minecraft.player.containerMenu = menu;
        if (screens.getScreens().containsKey(type)) minecraft.setScreen(screens.create(type, menu, inventory, title));
        else if (menu instanceof CraftingMenu crafting) minecraft.setScreen(new CraftingScreen(crafting, inventory, title));
        else if (menu instanceof ChestMenu chest) minecraft.setScreen(new ContainerScreen(chest, inventory, title));
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }
}
