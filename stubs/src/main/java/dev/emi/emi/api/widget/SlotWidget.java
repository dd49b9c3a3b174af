// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import org.jetbrains.annotations.Nullable;

public class SlotWidget extends Widget {
    private final EmiIngredient stack;
    private boolean large;
    private boolean catalyst;
    @Nullable
    private EmiRecipe recipe;

    public SlotWidget(EmiIngredient stack, int x, int y) {
        super(x, y, 18, 18);
        this.stack = stack;
    }

    /** A 26x26 output slot. */
    public SlotWidget large(boolean large) {
        this.large = large;
        return this;
    }

    /** Marks the slot as holding a catalyst. */
    public SlotWidget catalyst(boolean catalyst) {
        this.catalyst = catalyst;
        return this;
    }

    public boolean isCatalyst() {
        return catalyst;
    }

    /** Marks the slot as the output of {@code recipe}. */
    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }

    public EmiIngredient getStack() {
        return stack == null ? EmiStack.EMPTY : stack;
    }

    public boolean isLarge() {
        return large;
    }

    @Nullable
    public EmiRecipe getRecipe() {
        return recipe;
    }

    @Override
    public int getWidth() {
        return large ? 26 : width;
    }

    @Override
    public int getHeight() {
        return large ? 26 : height;
    }
}
