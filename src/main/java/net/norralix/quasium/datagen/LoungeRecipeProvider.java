/*
 * Generates shaped crafting recipes for the lounge furniture and the coloured glowing bulbs. The
 * public class is only a DataProvider shell: run hands the output cache to a private Recipes
 * subclass of SteppedRecipeProvider, whose buildRecipes emits each recipe and unlocks it through
 * the inherited ON_STEP criterion. Items are fetched with get() inside buildRecipes, so the
 * deferred registrations are resolved only once generation runs.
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
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.DeferredItem;
import net.norralix.quasium.block.LoungeBlocks;

public class LoungeRecipeProvider implements DataProvider {
    private final Recipes recipes;

    public LoungeRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.recipes = new Recipes(output, registries);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return recipes.run(output);
    }

    @Override
    public String getName() {
        // Label under which the data generator reports this provider; keep it distinct from the
        // other providers' names.
        return "Lounge recipes";
    }

    private static final class Recipes extends SteppedRecipeProvider {
        private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected void buildRecipes(RecipeOutput out) {
            // Two cushions per craft from one string centred above a row of three wool of any
            // colour; with no id passed to save, the recipe id follows the result item's id, so a
            // second recipe for the same item would need its own id.
            ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, LoungeBlocks.LOUNGE_CUSHION_ITEM.get(), 2)
                    .pattern(" S ")
                    .pattern("WWW")
                    .define('S', Items.STRING)
                    .define('W', ItemTags.WOOL)
                    .unlockedBy("progression_step", ON_STEP).save(out);

            ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, LoungeBlocks.LOW_TABLE_ITEM.get())
                    .pattern("PPP")
                    .pattern("S S")
                    .define('P', ItemTags.PLANKS)
                    .define('S', Items.STICK)
                    .unlockedBy("progression_step", ON_STEP).save(out);

            // Glass bottle on top, a torch in the centre flanked by terracotta of any colour from
            // the tag, and one more terracotta below.
            ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, LoungeBlocks.AROMA_LAMP_ITEM.get())
                    .pattern(" B ")
                    .pattern("CTC")
                    .pattern(" C ")
                    .define('B', Items.GLASS_BOTTLE)
                    .define('T', Items.TORCH)
                    .define('C', ItemTags.TERRACOTTA)
                    .unlockedBy("progression_step", ON_STEP).save(out);

            bulb(out, LoungeBlocks.GLOWING_BULB_WHITE_ITEM, Items.WHITE_DYE);
            bulb(out, LoungeBlocks.GLOWING_BULB_BLACK_ITEM, Items.BLACK_DYE);
            bulb(out, LoungeBlocks.GLOWING_BULB_RED_ITEM, Items.RED_DYE);
            bulb(out, LoungeBlocks.GLOWING_BULB_BLUE_ITEM, Items.BLUE_DYE);
            // The amber bulb uses orange dye, since there is no amber dye.
            bulb(out, LoungeBlocks.GLOWING_BULB_AMBER_ITEM, Items.ORANGE_DYE);
        }

        /**
         * Shared bulb shape: the given dye on top and glowstone dust in the middle with three
         * glass around it, giving one bulb per craft.
         */
        private static void bulb(RecipeOutput out, DeferredItem<?> lamp, Item dye) {
            ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, lamp.get())
                    .pattern(" D ")
                    .pattern("GLG")
                    .pattern(" G ")
                    .define('D', dye)
                    .define('G', Items.GLASS)
                    .define('L', Items.GLOWSTONE_DUST)
                    .unlockedBy("progression_step", ON_STEP)
                    .save(out);
        }
    }
}
