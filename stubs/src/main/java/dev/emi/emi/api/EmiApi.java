// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiIngredient;
import org.jetbrains.annotations.Nullable;

public final class EmiApi {
    private static EmiIngredient displayed;

    private EmiApi() {
    }

    /** Would open EMI's recipe screen for the stack; the stand-in records the request. */
    public static void displayRecipes(EmiIngredient stack) {
        displayed = stack;
    }

    /** What the last {@link #displayRecipes} call asked for. */
    @Nullable
    public static EmiIngredient lastDisplayed() {
        return displayed;
    }
}
