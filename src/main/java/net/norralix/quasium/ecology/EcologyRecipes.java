/*
 * Generates the county's crafting recipes: tea seeds from leaves, plus the samovar, teapot and
 * cups. Every recipe is unlocked by the same "progression_step" criterion, ON_STEP, inherited from
 * SteppedRecipeProvider. Only the seed recipe is saved under an explicit id; each shaped recipe
 * takes its id from its result item.
 */
package net.norralix.quasium.ecology;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.norralix.quasium.datagen.SteppedRecipeProvider;
import net.norralix.quasium.tea.TeaBlocks;

/** The County's own recipes. */
public class EcologyRecipes extends SteppedRecipeProvider {

    public EcologyRecipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Because the shaped recipes are saved without an id, they use the result item's name, so a
     * second recipe for the same item would need an explicit id like the seed recipe's
     * "quasium:tea_seeds_from_leaves". The seed recipe turns any leaf, one wheat seed and one bone
     * meal into 2 tea seeds.
     */
    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Leaves to seeds.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, TeaBlocks.TEA_SEEDS.get(), 2)
                .requires(ItemTags.LEAVES).requires(Items.WHEAT_SEEDS).requires(Items.BONE_MEAL)
                .unlockedBy("progression_step", ON_STEP)
                .save(output, "quasium:tea_seeds_from_leaves");

        // The samovar.
        ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, TeaBlocks.SAMOVAR_ITEM.get())
                .pattern("GCG")
                .pattern("CBC")
                .pattern("CFC")
                .define('G', Items.GOLD_NUGGET)
                .define('C', Items.COPPER_INGOT)
                .define('B', Items.BUCKET)
                .define('F', Items.CAMPFIRE)
                .unlockedBy("progression_step", ON_STEP)
                .save(output);

        // The teapot and the cups, four per craft.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, TeaBlocks.TEAPOT.get())
                .pattern(" W ")
                .pattern("WDW")
                .pattern(" W ")
                .define('W', Items.WHITE_TERRACOTTA)
                .define('D', Items.BLUE_DYE)
                .unlockedBy("progression_step", ON_STEP)
                .save(output);
        // Three white terracotta give 4 cups. The pattern is three columns wide ("W W" over " W
        // "), so it fits only a 3x3 crafting grid, not the 2x2 inventory grid.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, TeaBlocks.TEA_CUP.get(), 4)
                .pattern("W W")
                .pattern(" W ")
                .define('W', Items.WHITE_TERRACOTTA)
                .unlockedBy("progression_step", ON_STEP)
                .save(output);
    }
}
