// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }

    public static <T extends Item> DeferredItem<T> createItem(ResourceLocation id) {
        return new DeferredItem<>(ResourceKey.create(Registries.ITEM, id));
    }

    public Item asItem() {
        return get();
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        // Builds a plain stack and skips the item's getDefaultInstance, which NeoForge's
        // DeferredItem starts from.
        return new ItemStack(get(), count);
    }
}
