// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** The brewing stand's recipes: an input bottle plus an ingredient gives an output. */
public class PotionBrewing {
    /** One brew: what goes in the bottle slot, what goes on top, and what comes out. */
    public record Mix(Ingredient input, Ingredient ingredient, ItemStack output) {
    }

    private final List<Mix> mixes;

    private PotionBrewing(List<Mix> mixes) {
        this.mixes = List.copyOf(mixes);
    }

    public List<Mix> mixes() {
        return this.mixes;
    }

    /** The output for this ingredient on this bottle, or an empty stack when nothing brews. */
    public ItemStack mix(ItemStack ingredient, ItemStack input) {
        if (input.isEmpty() || ingredient.isEmpty()) {
            return ItemStack.EMPTY;
        }
        for (Mix mix : this.mixes) {
            if (mix.input().test(input) && mix.ingredient().test(ingredient)) {
                return mix.output().copy();
            }
        }
        return ItemStack.EMPTY;
    }

    public static class Builder {
        private final List<Mix> mixes = new ArrayList<>();

        public Builder() {
        }

        public void addRecipe(Ingredient input, Ingredient ingredient, ItemStack output) {
            this.mixes.add(new Mix(input, ingredient, output));
        }

        public PotionBrewing build() {
            return new PotionBrewing(this.mixes);
        }
    }
}
