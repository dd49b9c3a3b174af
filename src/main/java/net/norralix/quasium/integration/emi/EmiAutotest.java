package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.world.level.ItemLike;

/**
 * Test hook that opens EMI's recipe view for an item.
 */
public final class EmiAutotest {
    private EmiAutotest() {}

    /**
     * Opens a client screen, so this can only run on the client with EMI present.
     */
    public static void showRecipes(ItemLike item) {
        EmiApi.displayRecipes(EmiStack.of(item));
    }
}
