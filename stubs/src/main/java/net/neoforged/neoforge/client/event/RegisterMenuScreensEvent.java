// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Links each menu type to the screen that shows it. The factory is typed by the menu only (the
 * game's constructor type also names the screen, which leaves the mod's implicitly typed lambdas
 * nothing to infer it from).
 */
public class RegisterMenuScreensEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    @FunctionalInterface
    public interface ScreenFactory<M extends AbstractContainerMenu> {
        Screen create(M menu, Inventory inventory, Component title);
    }

    private final Map<MenuType<?>, ScreenFactory<?>> screens = new LinkedHashMap<>();

    public RegisterMenuScreensEvent() {
    }

    public <M extends AbstractContainerMenu> void register(MenuType<? extends M> menuType, ScreenFactory<M> screenConstructor) {
        if (screens.containsKey(menuType)) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + menuType);
        }
        screens.put(menuType, screenConstructor);
    }

    public Map<MenuType<?>, ScreenFactory<?>> getScreens() {
        return Collections.unmodifiableMap(screens);
    }

    /** Builds the registered screen for a menu of {@code menuType}, as the client does when a menu opens. */
    @SuppressWarnings("unchecked")
    public <M extends AbstractContainerMenu> Screen create(MenuType<?> menuType, M menu, Inventory inventory, Component title) {
        ScreenFactory<M> factory = (ScreenFactory<M>) screens.get(menuType);
        if (factory == null) {
            throw new IllegalStateException("No screen registered for " + menuType);
        }
        return factory.create(menu, inventory, title);
    }
}
