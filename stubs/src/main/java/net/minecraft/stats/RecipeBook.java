// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.stats;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public class RecipeBook {
    protected final Set<ResourceLocation> known = new HashSet<>();

    public void add(ResourceLocation id) {
        known.add(id);
    }

    public void remove(ResourceLocation id) {
        known.remove(id);
    }

    public boolean contains(ResourceLocation id) {
        return known.contains(id);
    }

    public boolean contains(RecipeHolder<?> recipe) {
        return contains(recipe.id());
    }
}
