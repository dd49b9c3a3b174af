// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ItemCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new IdentityHashMap<>();

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    /**
     * The type and context classes are dropped and this class has no typeClass or contextClass
     * accessors, unlike NeoForge's capabilities, which keep both.
     */
    public static <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new ItemCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    void register(ItemLike item, ICapabilityProvider<ItemStack, C, T> provider) {
        providers.computeIfAbsent(item.asItem(), t -> new ArrayList<>()).add(provider);
    }

    public T getCapability(ItemStack stack, C context) {
        List<ICapabilityProvider<ItemStack, C, T>> list = providers.get(stack.getItem());
        if (list == null) {
            return null;
        }
        for (ICapabilityProvider<ItemStack, C, T> provider : list) {
            T found = provider.getCapability(stack, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
