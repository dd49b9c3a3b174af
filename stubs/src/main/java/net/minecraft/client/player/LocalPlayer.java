// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.player;

import net.minecraft.client.ClientRecipeBook;

// The client's own player.
public class LocalPlayer extends AbstractClientPlayer {
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();

    public ClientRecipeBook getRecipeBook() {
        return this.recipeBook;
    }
}
