// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.npc;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;

/** An entity carrying a small inventory, saved under "Inventory". */
public interface InventoryCarrier {
    String TAG_INVENTORY = "Inventory";

    SimpleContainer getInventory();

    default void writeInventoryToTag(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put(TAG_INVENTORY, getInventory().createTag(registries));
    }

    default void readInventoryFromTag(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains(TAG_INVENTORY, Tag.TAG_LIST)) {
            getInventory().fromItemList(tag.getList(TAG_INVENTORY, Tag.TAG_COMPOUND), registries);
        }
    }
}
