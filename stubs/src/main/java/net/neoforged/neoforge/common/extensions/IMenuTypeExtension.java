// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory, FeatureFlags.DEFAULT_FLAGS);
    }

    /** Builds a menu of {@code type} with the extra data, as the client does when the server opens it. */
    static <T extends AbstractContainerMenu> T create(MenuType<T> type, int windowId, Inventory inv, RegistryFriendlyByteBuf data) {
        if (type.constructor() instanceof IContainerFactory<T> factory) {
            return factory.create(windowId, inv, data);
        }
        return type.create(windowId, inv);
    }
}
