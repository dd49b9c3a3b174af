// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.trading;

import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemCost(Holder<Item> item, int count, DataComponentPredicate components, ItemStack itemStack) {
    public ItemCost(ItemLike item) {
        this(item, 1);
    }

    public ItemCost(ItemLike item, int count) {
        this(item.asItem().builtInRegistryHolder(), count, DataComponentPredicate.EMPTY);
    }

    public ItemCost(Holder<Item> item, int count, DataComponentPredicate components) {
        this(item, count, components, createStack(item, count, components));
    }

    private static ItemStack createStack(Holder<Item> item, int count, DataComponentPredicate components) {
        return new ItemStack(item, count, components.asPatch());
    }

    public ItemCost withComponents(UnaryOperator<DataComponentPredicate.Builder> builder) {
        return new ItemCost(this.item, this.count, builder.apply(DataComponentPredicate.builder()).build());
    }

    public boolean test(ItemStack stack) {
        return stack.is(this.item) && this.components.test(stack.getComponents());
    }
}
