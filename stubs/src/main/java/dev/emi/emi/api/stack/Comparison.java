// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.stack;

import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Function;
import net.minecraft.world.item.ItemStack;

/** How two stacks of the same item are told apart. */
public final class Comparison {
    /** Same item is enough. */
    public static final Comparison DEFAULT_COMPARISON = new Comparison((a, b) -> true);

    private final BiPredicate<EmiStack, EmiStack> sameData;

    private Comparison(BiPredicate<EmiStack, EmiStack> sameData) {
        this.sameData = sameData;
    }

    public static Comparison compareComponents() {
        return new Comparison((a, b) -> ItemStack.isSameItemSameComponents(a.getItemStack(), b.getItemStack()));
    }

    public static Comparison compareData(Function<EmiStack, Object> data) {
        return new Comparison((a, b) -> Objects.equals(data.apply(a), data.apply(b)));
    }

    public boolean areEqual(EmiStack a, EmiStack b) {
        return a.getItem() == b.getItem() && sameData.test(a, b);
    }
}
