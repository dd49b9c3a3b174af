/*
 * Generates the recipes for the smoke marks, the golem staff and feeder, and the program table,
 * place marker and program card. MarkRecipeProvider forwards run to its private Recipes subclass
 * of SteppedRecipeProvider, whose buildRecipes registers every recipe with the inherited ON_STEP
 * unlock criterion. The five marks share one shapeless recipe through the mark helper and differ
 * only in the dye.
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
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.item.ModItems;

public class MarkRecipeProvider implements DataProvider {
    private final Recipes recipes;

    public MarkRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.recipes = new Recipes(output, registries);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return recipes.run(output);
    }

    @Override
    public String getName() {
        return "Smoke mark recipes";
    }

    private static final class Recipes extends SteppedRecipeProvider {
        private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected void buildRecipes(RecipeOutput out) {
            // Each mark's dye must differ, because paper and charcoal are common to all five and
            // the dye alone tells these recipes apart.
            mark(out, MarkBlocks.HARVEST_MARK_ITEM.get(), Items.LIME_DYE);
            mark(out, MarkBlocks.FILL_MARK_ITEM.get(), Items.LIGHT_BLUE_DYE);
            mark(out, MarkBlocks.GUARD_MARK_ITEM.get(), Items.RED_DYE);
            mark(out, MarkBlocks.HEAT_MARK_ITEM.get(), Items.ORANGE_DYE);
            mark(out, MarkBlocks.ZONE_MARK_ITEM.get(), Items.PURPLE_DYE);

            // The staff is a diagonal of two sticks ending in a quasium ingot at the top right;
            // shaped recipes also match the mirrored diagonal.
            ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, MarkBlocks.GOLEM_STAFF.get())
                    .pattern("  Q")
                    .pattern(" S ")
                    .pattern("S  ")
                    .define('Q', ModItems.QUASIUMINGOT.get())
                    .define('S', Items.STICK)
                    .unlockedBy("progression_step", ON_STEP).save(out);

            // Five planks with an apple in the top middle slot make one feeder.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, MarkBlocks.GOLEM_FEEDER_ITEM.get())
                    .pattern("PAP")
                    .pattern("PPP")
                    .define('P', ItemTags.PLANKS)
                    .define('A', Items.APPLE)
                    .unlockedBy("progression_step", ON_STEP).save(out);

            // Paper in the top corners with redstone between, planks down both sides, a quasium
            // ingot in the centre and the bottom middle left empty.
            ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ProgramBlocks.PROGRAM_TABLE_ITEM.get())
                    .pattern("PRP")
                    .pattern("#Q#")
                    .pattern("# #")
                    .define('P', Items.PAPER)
                    .define('R', Items.REDSTONE)
                    .define('#', ItemTags.PLANKS)
                    .define('Q', ModItems.QUASIUMINGOT.get())
                    .unlockedBy("progression_step", ON_STEP).save(out);

            // A one-wide, three-tall column of cyan dye, paper and stick, which fits in any column
            // of a 3x3 grid but not in a 2x2 one.
            ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ProgramBlocks.PLACE_MARKER.get())
                    .pattern("D")
                    .pattern("P")
                    .pattern("S")
                    .define('D', Items.CYAN_DYE)
                    .define('P', Items.PAPER)
                    .define('S', Items.STICK)
                    .unlockedBy("progression_step", ON_STEP).save(out);

            // Paper plus a clay ball in any slots give one program card.
            ShapelessRecipeBuilder.shapeless(RecipeCategory.TOOLS, ProgramBlocks.PROGRAM_CARD.get())
                    .requires(Items.PAPER)
                    .requires(Items.CLAY_BALL)
                    .unlockedBy("progression_step", ON_STEP).save(out);
        }

        /**
         * Four marks from one paper, one charcoal and the given dye; coal does not stand in for
         * charcoal here.
         */
        private void mark(RecipeOutput out, Item result, Item dye) {
            ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, result, 4)
                    .requires(Items.PAPER)
                    .requires(Items.CHARCOAL)
                    .requires(dye)
                    .unlockedBy("progression_step", ON_STEP).save(out);
        }
    }
}
