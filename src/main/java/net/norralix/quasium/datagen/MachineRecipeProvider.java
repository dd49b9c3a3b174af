/*
 * Generates shaped recipes for three copper machines: the essence pump, the flask charger and the
 * ventilation. MachineRecipeProvider only forwards run to a private SteppedRecipeProvider
 * subclass, which builds each recipe and unlocks it with the inherited ON_STEP criterion. All
 * three use the copper pipe item from DraftBlocks, so that item must be registered before these
 * recipes can be generated.
 */
package net.norralix.quasium.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.world.item.Items;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.MachineBlocks;
import net.norralix.quasium.item.ModItems;

public class MachineRecipeProvider implements DataProvider {
    private final Recipes recipes;

    public MachineRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.recipes = new Recipes(output, registries);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return recipes.run(output);
    }

    @Override
    public String getName() {
        // Label for this provider in the data generator's output.
        return "Machine recipes";
    }

    private static final class Recipes extends SteppedRecipeProvider {
        private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected void buildRecipes(RecipeOutput out) {
            // Pump cost: two copper pipes and one glass on top, redstone in the middle, and five
            // copper ingots around and below.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, MachineBlocks.ESSENCE_PUMP_ITEM.get())
                    .pattern("PGP")
                    .pattern("CRC")
                    .pattern("CCC")
                    .define('P', DraftBlocks.COPPER_PIPE_ITEM.get())
                    .define('G', Items.GLASS)
                    .define('R', Items.REDSTONE)
                    .define('C', Items.COPPER_INGOT)
                    .unlockedBy("progression_step", ON_STEP).save(out);

            // Charger cost: one quasium ingot, two redstone, one copper pipe and five copper
            // ingots.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, MachineBlocks.FLASK_CHARGER_ITEM.get())
                    .pattern("CQC")
                    .pattern("RPR")
                    .pattern("CCC")
                    .define('Q', ModItems.QUASIUMINGOT.get())
                    .define('R', Items.REDSTONE)
                    .define('P', DraftBlocks.COPPER_PIPE_ITEM.get())
                    .define('C', Items.COPPER_INGOT)
                    .unlockedBy("progression_step", ON_STEP).save(out);

            // Ventilation cost: six copper ingots, one pipe and one redstone; the gap in the top
            // row leaves that slot empty.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, MachineBlocks.VENTILATION_ITEM.get())
                    .pattern("C C")
                    .pattern("CPC")
                    .pattern("CRC")
                    .define('P', DraftBlocks.COPPER_PIPE_ITEM.get())
                    .define('R', Items.REDSTONE)
                    .define('C', Items.COPPER_INGOT)
                    .unlockedBy("progression_step", ON_STEP).save(out);
        }
    }
}
