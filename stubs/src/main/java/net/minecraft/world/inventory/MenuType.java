// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(ChestMenu::threeRows, net.minecraft.world.flag.FeatureFlags.VANILLA_SET);
    /**
     * The game builds MERCHANT from MerchantMenu's (id, inventory) constructor; in this stub the
     * factory returns null, so create gives null for this type.
     */
    public static final MenuType<MerchantMenu> MERCHANT = new MenuType<>((id, inventory) -> null, net.minecraft.world.flag.FeatureFlags.VANILLA_SET);
    public static final MenuType<CraftingMenu> CRAFTING = new MenuType<>(CraftingMenu::new, net.minecraft.world.flag.FeatureFlags.VANILLA_SET);
    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    public T create(int containerId, Inventory inventory) {
        return this.constructor.create(containerId, inventory);
    }

    /** The factory this type was built with (NeoForge's buffer-reading factories are looked for here). */
    public MenuSupplier<T> constructor() {
        return this.constructor;
    }

    public FeatureFlagSet requiredFeatures() {
        return this.requiredFeatures;
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
