// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.stack;

import java.util.List;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

/** One item stack as EMI shows it, with the comparison that tells it apart from others. */
public class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(ItemStack.EMPTY);

    private final ItemStack stack;
    private Comparison comparison = Comparison.DEFAULT_COMPARISON;

    private EmiStack(ItemStack stack) {
        this.stack = stack;
    }

    public static EmiStack of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new EmiStack(stack.copy());
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public EmiStack comparison(Comparison comparison) {
        // Returns a new stack with the comparison set and leaves this one unchanged, unlike EMI,
        // where this setter changes the stack it is called on and returns that same stack.
        EmiStack copy = new EmiStack(stack);
        copy.comparison = comparison;
        return copy;
    }

    public Comparison getComparison() {
        return comparison;
    }

    public ItemStack getItemStack() {
        return stack.copy();
    }

    public Item getItem() {
        return stack.getItem();
    }

    public long getAmount() {
        return stack.getCount();
    }

    @Nullable
    public <T> T get(DataComponentType<? extends T> type) {
        return stack.get(type);
    }

    public boolean isEqual(EmiStack other) {
        return comparison.areEqual(this, other);
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public String toString() {
        return "EmiStack[" + stack + "]";
    }
}
