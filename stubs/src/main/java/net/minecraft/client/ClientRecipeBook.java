// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client;

import net.minecraft.stats.RecipeBook;

// The recipes the client player has unlocked.
public class ClientRecipeBook extends RecipeBook {
}
