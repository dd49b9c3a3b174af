// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, Direction> BLOCK = BlockCapability.create(create("item_handler"), IItemHandler.class, Direction.class);
        public static final EntityCapability<IItemHandler, Void> ENTITY = EntityCapability.create(create("item_handler"), IItemHandler.class, Void.class);
        public static final EntityCapability<IItemHandler, Direction> ENTITY_AUTOMATION = EntityCapability.create(create("item_handler_automation"), IItemHandler.class, Direction.class);
        public static final ItemCapability<IItemHandler, Void> ITEM = ItemCapability.create(create("item_handler"), IItemHandler.class, Void.class);

        private ItemHandler() {
        }
    }

    private static ResourceLocation create(String path) {
        return ResourceLocation.fromNamespaceAndPath("neoforge", path);
    }
}
