/*
 * Generates the mod's recipe data: buildRecipes receives a RecipeOutput and registers every
 * crafting, smelting, blasting and stonecutting recipe through the vanilla builders. Each recipe
 * gets the same "progression_step" unlock criterion, ON_STEP, and an ID in the quasium namespace
 * built by recipeId. Recipes that repeat one shape are routed through four private helpers
 * (essence seeds, bonsai saplings, hookah bulbs, shafts), so callers supply only the inputs, the
 * result and the name. Several recipes form chains in which one output is the next input: each
 * tobacco pole upgrades the one before, raw quasium cooks into ingots that craft a block, clay
 * becomes a bowl that is smelted, and a raw briquette is cut into charcoal tiers.
 */
package net.norralix.quasium.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.data.recipes.SingleItemRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.conditions.IConditionBuilder;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.item.ModItems;

public class ModRecipeProvider extends SteppedRecipeProvider implements IConditionBuilder {
    /**
     * Forwards the pack output and the pending registry lookup unchanged; this class keeps no
     * state of its own.
     */
    public ModRecipeProvider(PackOutput pOutput, CompletableFuture<HolderLookup.Provider> pRegistries) {
        super(pOutput, pRegistries);
    }

    /**
     * Turns a recipe name into its ID, e.g. "note_jar" becomes quasium:note_jar.
     * fromNamespaceAndPath rejects paths with characters outside the resource-location set, such
     * as uppercase letters or spaces, so names must stay lowercase with underscores. Each ID also
     * names the generated recipe file, so two recipes given the same name would collide.
     */
    private static ResourceLocation recipeId(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }

    /**
     * Builds a shapeless recipe that always yields two seeds; each vararg input adds one required
     * slot. For example, lilac plus bone meal gives 2 lavender seeds, while a single fern gives 2
     * mint seeds. Every caller here passes at least one input.
     */
    private void addEssenceSeedRecipe(RecipeOutput output, Item result, String recipeName, ItemLike... inputs) {
        var seeds = ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, result, 2);
        for (ItemLike input : inputs) {
            seeds.requires(input);
        }

        // The vanilla builders refuse to save a recipe that has no unlock criterion, which is why
        // every recipe in this class attaches ON_STEP before save.
        seeds.unlockedBy("progression_step", ON_STEP)
                .save(output, recipeId(recipeName));
    }

    /**
     * One sapling plus one extra ingredient gives a single result, the builder's default count.
     * For example, an oak sapling and yellow dye become a lemon sapling.
     */
    private void addBonsaiSaplingRecipe(RecipeOutput output, ItemLike sapling, ItemLike ingredient, Item result,
                                        String recipeName) {
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, result)
                .requires(sapling)
                .requires(ingredient)
                .unlockedBy("progression_step", ON_STEP)
                .save(output, recipeId(recipeName));
    }

    /**
     * Called once by the provider during data generation. Every recipe is pushed into
     * pRecipeOutput, and each must use a distinct name.
     */
    @Override
    protected void buildRecipes(RecipeOutput pRecipeOutput) {
        // requires(Items.STICK, 2) adds two stick slots, so this recipe fills three grid slots: 2
        // sticks and 1 string.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.TOOLS, ModBlocks.WOODEN_TOBACCO_POLE_ITEM.get())
                .requires(Items.STICK, 2)
                .requires(Items.STRING)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("wooden_tobacco_pole"));

        // Each pole tier consumes the tier below it: wooden, then reinforced with an iron ingot,
        // then golden, then diamond. A player therefore has to craft them in that order, and
        // dropping a lower tier's recipe would leave the higher ones unreachable.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.TOOLS, ModBlocks.REINFORCED_TOBACCO_POLE_ITEM.get())
                .requires(ModBlocks.WOODEN_TOBACCO_POLE_ITEM.get())
                .requires(Items.IRON_INGOT)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("reinforced_tobacco_pole"));

        ShapelessRecipeBuilder.shapeless(RecipeCategory.TOOLS, ModBlocks.GOLDEN_TOBACCO_POLE_ITEM.get())
                .requires(ModBlocks.REINFORCED_TOBACCO_POLE_ITEM.get())
                .requires(Items.GOLD_INGOT)
                .requires(Items.DIAMOND)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("golden_tobacco_pole"));

        ShapelessRecipeBuilder.shapeless(RecipeCategory.TOOLS, ModBlocks.DIAMOND_TOBACCO_POLE_ITEM.get())
                .requires(ModBlocks.GOLDEN_TOBACCO_POLE_ITEM.get())
                .requires(Items.DIAMOND)
                .requires(Items.NETHERITE_INGOT)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("diamond_tobacco_pole"));

        // Two potatoes and one tallow yield 2 fries.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.FOOD, ModItems.FRIES.get(), 2)
                .requires(Items.POTATO, 2)
                .requires(ModItems.TALLOW.get())
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("fries_from_potatoes_and_tallow"));

        // Cook time is in ticks at 20 per second, so the blast furnace takes 100 ticks (5 seconds)
        // where the furnace version below takes 200 (10 seconds). Both give 0.7 experience. The
        // two share an output, so they need different names.
        SimpleCookingRecipeBuilder.blasting(Ingredient.of(ModItems.RAWQUASIUM.get()), RecipeCategory.MISC,
                        ModItems.QUASIUMINGOT.get(), 0.7f, 100)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("quasiumingot_from_blasting_rawquasium"));

        SimpleCookingRecipeBuilder.smelting(Ingredient.of(ModItems.RAWQUASIUM.get()), RecipeCategory.MISC,
                        ModItems.QUASIUMINGOT.get(), 0.7f, 200)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("quasiumingot_from_smelting_rawquasium"));

        // Ingredient.of(Items.POTION) tests only the item, so any potion stack fits that slot
        // whatever its contents. A plain glass bottle is a different item and does not match.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.BOTTLED_GHAST_ACID.get())
                .requires(Items.GHAST_TEAR)
                .requires(Ingredient.of(Items.POTION))
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("bottled_ghast_acid_from_ghast_tear"));

        // Consumes a glycerin bottle together with a honey bottle and sugar, one of each.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.MOLASSES_BOTTLE.get())
                .requires(ModItems.GLYCERIN_BOTTLE.get())
                .requires(Items.HONEY_BOTTLE)
                .requires(Items.SUGAR)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("molasses_bottle_from_glycerin"));

        // The crafting grid has nine slots, so at most nine ItemLike inputs can be passed to the
        // helper; the calls below use one or two.
        addEssenceSeedRecipe(pRecipeOutput, ModItems.MINT_CROP_SEEDS.get(),
                "mint_seeds_from_fern", Items.FERN);
        addEssenceSeedRecipe(pRecipeOutput, ModItems.ANISE_SEEDS.get(),
                "anise_seeds_from_wheat_seeds", Items.WHEAT_SEEDS);
        addEssenceSeedRecipe(pRecipeOutput, ModItems.LAVENDER_SEEDS.get(),
                "lavender_seeds_from_lilac", Items.LILAC, Items.BONE_MEAL);
        addEssenceSeedRecipe(pRecipeOutput, ModItems.COCOA_CROP_SEEDS.get(),
                "cocoa_seeds_from_cocoa_beans", Items.COCOA_BEANS, Items.BONE_MEAL);

        // Each call fixes the base sapling and one extra ingredient. Most derive from an oak
        // sapling with a different dye, while the grape and coconut saplings use an azalea and a
        // jungle sapling.
        addBonsaiSaplingRecipe(pRecipeOutput, Items.OAK_SAPLING, Items.YELLOW_DYE,
                ModItems.LEMON_SAPLING.get(), "lemon_sapling_from_oak_sapling");
        addBonsaiSaplingRecipe(pRecipeOutput, Items.OAK_SAPLING, Items.LIME_DYE,
                ModItems.LIME_SAPLING.get(), "lime_sapling_from_oak_sapling");
        addBonsaiSaplingRecipe(pRecipeOutput, Items.OAK_SAPLING, Items.ORANGE_DYE,
                ModItems.ORANGE_SAPLING.get(), "orange_sapling_from_oak_sapling");
        addBonsaiSaplingRecipe(pRecipeOutput, Items.OAK_SAPLING, Items.PINK_DYE,
                ModItems.GRAPEFRUIT_SAPLING.get(), "grapefruit_sapling_from_oak_sapling");
        addBonsaiSaplingRecipe(pRecipeOutput, Items.AZALEA, Items.SWEET_BERRIES,
                ModItems.GRAPE_SAPLING.get(), "grape_sapling_from_azalea");
        addBonsaiSaplingRecipe(pRecipeOutput, Items.JUNGLE_SAPLING, Items.COCOA_BEANS,
                ModItems.COCONUT_SAPLING.get(), "coconut_sapling_from_jungle_sapling");

        // A shaped pattern with fewer rows than the grid can sit at any position where it fits.
        // This one uses 3 clay balls in a V shape.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModItems.UNFIRED_HOOKAH_BOWL.get())
                .pattern("C C")
                .pattern(" C ")
                .define('C', Items.CLAY_BALL)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("unfired_hookah_bowl_from_clay"));

        // The bowl from the previous recipe is smelted here for 200 ticks and 0.1 experience,
        // completing the clay-to-bowl chain.
        SimpleCookingRecipeBuilder.smelting(Ingredient.of(ModItems.UNFIRED_HOOKAH_BOWL.get()), RecipeCategory.MISC,
                        ModItems.HOOKAH_BOWL.get(), 0.1f, 200)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("hookah_bowl_from_smelting_unfired_hookah_bowl"));

        // Counting the keys gives 5 iron ingots around 1 redstone.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.KAIFOMETER.get())
                .pattern("II ")
                .pattern("IRI")
                .pattern(" I ")
                .define('I', Items.IRON_INGOT)
                .define('R', Items.REDSTONE)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("kaifometer_from_iron_and_redstone"));

        // Nine quasium ingots fill the grid to make one undried quasium block.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.UNDRIED_QUASIUM_BLOCK_ITEM.get())
                .pattern("III")
                .pattern("III")
                .pattern("III")
                .define('I', ModItems.QUASIUMINGOT.get())
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("undried_quasium_block_from_quasium_ingots"));

        // The B key is the quasium block item, not the undried block crafted just above. Counting
        // gives 3 blocks on top and 4 iron ingots below.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.QUASIUM_ANVIL_ITEM.get())
                .pattern("BBB")
                .pattern(" I ")
                .pattern("III")
                .define('B', ModBlocks.QUASIUM_BLOCK_ITEM.get())
                .define('I', Items.IRON_INGOT)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("quasium_anvil_from_quasium_blocks"));

        // A two-column pattern can be placed in either column pair. Vanilla shaped matching also
        // accepts the mirrored layout. It uses 3 netherite ingots and 2 sticks.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.NETHERITE_HAMMER.get())
                .pattern("NN")
                .pattern("NS")
                .pattern(" S")
                .define('N', Items.NETHERITE_INGOT)
                .define('S', Items.STICK)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("netherite_hammer_from_netherite_ingot"));

        // Raw Briquette — crafting: Charcoal/Coal + Charcoal/Coal + Clay Ball (shapeless)
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.RAW_BRIQUETTE.get(), 3)
                .requires(Ingredient.of(Items.CHARCOAL, Items.COAL))
                .requires(Ingredient.of(Items.CHARCOAL, Items.COAL))
                .requires(Items.CLAY_BALL)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("raw_briquette_from_charcoal_and_clay"));

        // Tiers 22/25/27 — Stonecutting from Raw Briquette
        SingleItemRecipeBuilder.stonecutting(
                Ingredient.of(ModItems.RAW_BRIQUETTE.get()), RecipeCategory.MISC,
                        ModItems.CHARCOAL_22.get(), 3)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("charcoal_22_from_briquette_stonecutting"));

        // All three stonecutter recipes share one raw briquette as input, so the stonecutter
        // offers them as alternatives. One briquette becomes 3 of tier 22, 2 of tier 25 (this one)
        // or 1 of tier 27.
        SingleItemRecipeBuilder.stonecutting(
                Ingredient.of(ModItems.RAW_BRIQUETTE.get()), RecipeCategory.MISC,
                        ModItems.CHARCOAL_25.get(), 2)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("charcoal_25_from_briquette_stonecutting"));

        // The highest of the three tiers yields a single item per briquette.
        SingleItemRecipeBuilder.stonecutting(
                Ingredient.of(ModItems.RAW_BRIQUETTE.get()), RecipeCategory.MISC,
                        ModItems.CHARCOAL_27.get(), 1)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("charcoal_27_from_briquette_stonecutting"));

        // Counting the pattern gives 5 iron ingots and 2 copper ingots.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.CALLOUD.get())
                .pattern("ICI")
                .pattern(" C ")
                .pattern("III")
                .define('I', Items.IRON_INGOT)
                .define('C', Items.COPPER_INGOT)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("calloud_from_iron_and_copper"));

        // Uses 2 iron ingots stacked in the middle column, 2 copper ingots beside them, and a
        // bottom row of 3 glass.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.HOOKAH_BLOCK_ITEM.get())
                .pattern(" I ")
                .pattern("CIC")
                .pattern("GGG")
                .define('I', Items.IRON_INGOT)
                .define('C', Items.COPPER_INGOT)
                .define('G', Items.GLASS)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("hookah_block"));

        // A diagonal of 2 leather leads to 1 iron nugget in the corner. A mirrored diagonal also
        // matches.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.HOOKAH_PIPE.get())
                .pattern("  N")
                .pattern(" L ")
                .pattern("L  ")
                .define('N', Items.IRON_NUGGET)
                .define('L', Items.LEATHER)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("hookah_pipe"));

        // Uses 5 bricks around 1 copper ingot, over a row of 3 iron ingots.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.HEATER_ITEM.get())
                .pattern("BBB")
                .pattern("BCB")
                .pattern("III")
                .define('B', Items.BRICK)
                .define('C', Items.COPPER_INGOT)
                .define('I', Items.IRON_INGOT)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("heater_from_brick_copper_iron"));

        // Ingredient.of(ItemTags.PLANKS) matches every item in the planks tag, so different wood
        // types can be mixed among the 8 plank slots.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.FERMENTATION_BARREL_ITEM.get())
                .pattern("PPP")
                .pattern("PIP")
                .pattern("PPP")
                .define('P', Ingredient.of(ItemTags.PLANKS))
                .define('I', Items.IRON_INGOT)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("fermentation_barrel_from_planks_and_iron"));

        // The space in the middle row requires that slot to stay empty. The recipe takes 6 planks
        // from the tag and 2 sticks.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.DRYING_SHELF_ITEM.get())
                .pattern("PSP")
                .pattern("P P")
                .pattern("PSP")
                .define('P', Ingredient.of(ItemTags.PLANKS))
                .define('S', Items.STICK)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("drying_shelf_from_planks_and_sticks"));

        // A two-row pattern made of 4 bricks around 1 clay ball; it fits either the top or bottom
        // two rows.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.SOAKING_BOWL_ITEM.get())
                .pattern("B B")
                .pattern("BCB")
                .define('B', Items.BRICK)
                .define('C', Items.CLAY_BALL)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("soaking_bowl_from_brick_and_clay"));

        // The same shape as the soaking bowl, but with dirt in the centre: 4 bricks and 1 dirt.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.BONSAI_POT_ITEM.get())
                .pattern("B B")
                .pattern("BDB")
                .define('B', Items.BRICK)
                .define('D', Items.DIRT)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("bonsai_pot_from_bricks_and_dirt"));

        // Here S, not P, stands for the planks tag because P is taken by the piston. The recipe
        // uses 2 iron ingots, 1 piston, 1 cauldron and 5 planks.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.ESSENCE_PRESS_ITEM.get())
                .pattern("IPI")
                .pattern("SCS")
                .pattern("SSS")
                .define('I', Items.IRON_INGOT)
                .define('P', Items.PISTON)
                .define('S', Ingredient.of(ItemTags.PLANKS))
                .define('C', Items.CAULDRON)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("essence_press"));

        // Five iron nuggets in a plus shape.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.HOOKAH_DIFFUSER.get())
                .pattern(" I ")
                .pattern("III")
                .pattern(" I ")
                .define('I', Items.IRON_NUGGET)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("hookah_diffuser"));

        // Uses 4 iron nuggets in the corners, 4 copper ingots on the edges and 1 blue ice in the
        // centre.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.HOOKAH_COOLER.get())
                .pattern("ICI")
                .pattern("CBC")
                .pattern("ICI")
                .define('I', Items.IRON_NUGGET)
                .define('C', Items.COPPER_INGOT)
                .define('B', Items.BLUE_ICE)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("hookah_cooler"));

        // Eight glass ring 1 packed ice.
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, ModItems.HOOKAH_ICE_CHAMBER.get())
                .pattern("GGG")
                .pattern("GIG")
                .pattern("GGG")
                .define('G', Items.GLASS)
                .define('I', Items.PACKED_ICE)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("hookah_ice_chamber"));

        // A shapeless book plus tobacco seeds gives the progression book.
        ShapelessRecipeBuilder.shapeless(RecipeCategory.MISC, ModItems.PROGRESSION_BOOK.get())
                .requires(Items.BOOK)
                .requires(ModItems.TOBACCO_SEEDS.get())
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("progression_book_from_book_and_tobacco_seeds"));

        // Each call differs only in result, dye and ID suffix. Amber uses orange dye, and the
        // suffix gives IDs such as quasium:modular_hookah_amber.
        addBulbRecipe(pRecipeOutput, ModBlocks.MODULAR_HOOKAH_WHITE_ITEM.get(), Items.WHITE_DYE, "white");
        addBulbRecipe(pRecipeOutput, ModBlocks.MODULAR_HOOKAH_BLACK_ITEM.get(), Items.BLACK_DYE, "black");
        addBulbRecipe(pRecipeOutput, ModBlocks.MODULAR_HOOKAH_RED_ITEM.get(), Items.RED_DYE, "red");
        addBulbRecipe(pRecipeOutput, ModBlocks.MODULAR_HOOKAH_BLUE_ITEM.get(), Items.BLUE_DYE, "blue");
        addBulbRecipe(pRecipeOutput, ModBlocks.MODULAR_HOOKAH_AMBER_ITEM.get(), Items.ORANGE_DYE, "amber");

        // Shafts use the same five colour and dye pairs as the bulbs but save under modular_shaft_
        // names, so the two sets never share an ID.
        addShaftRecipe(pRecipeOutput, ModItems.MODULAR_SHAFT_WHITE.get(), Items.WHITE_DYE, "white");
        addShaftRecipe(pRecipeOutput, ModItems.MODULAR_SHAFT_BLACK.get(), Items.BLACK_DYE, "black");
        addShaftRecipe(pRecipeOutput, ModItems.MODULAR_SHAFT_RED.get(), Items.RED_DYE, "red");
        addShaftRecipe(pRecipeOutput, ModItems.MODULAR_SHAFT_BLUE.get(), Items.BLUE_DYE, "blue");
        addShaftRecipe(pRecipeOutput, ModItems.MODULAR_SHAFT_AMBER.get(), Items.ORANGE_DYE, "amber");

        // Items.BRICKS is the brick block, a different item from the single BRICK used in the
        // heater and bowls. The recipe takes 4 copper ingots, 1 glass bottle, 2 brick blocks and 1
        // furnace.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.DISTILLATION_CUBE_ITEM.get())
                .pattern("CGC")
                .pattern("C C")
                .pattern("BFB")
                .define('C', Items.COPPER_INGOT)
                .define('G', Items.GLASS_BOTTLE)
                .define('B', Items.BRICKS)
                .define('F', Items.FURNACE)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("distillation_cube"));

        // define accepts the wooden slabs tag directly, so any wooden slab fits. The recipe uses 5
        // glass and yields 2 jars.
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, ModBlocks.NOTE_JAR_ITEM.get(), 2)
                .pattern(" W ")
                .pattern("G G")
                .pattern("GGG")
                .define('W', ItemTags.WOODEN_SLABS)
                .define('G', Items.GLASS)
                .unlockedBy("progression_step", ON_STEP)
                .save(pRecipeOutput, recipeId("note_jar"));
    }

    /**
     * Counting the pattern gives 5 glass, 1 dye and 2 gold nuggets. The color string becomes part
     * of the ID, so "red" saves as quasium:modular_hookah_red and must be lowercase and unique
     * across calls.
     */
    private void addBulbRecipe(RecipeOutput output, ItemLike result, Item dye, String color) {
        ShapedRecipeBuilder.shaped(RecipeCategory.MISC, result)
                .pattern("GDG")
                .pattern("G G")
                .pattern("NGN")
                .define('G', Items.GLASS)
                .define('D', dye)
                .define('N', Items.GOLD_NUGGET)
                .unlockedBy("progression_step", ON_STEP)
                .save(output, recipeId("modular_hookah_" + color));
    }

    /**
     * Counting the pattern gives 5 iron nuggets, 1 dye on top and 1 gold nugget at the bottom.
     * Unlike the bulbs, these use the TOOLS category and save as modular_shaft_ plus the colour.
     */
    private void addShaftRecipe(RecipeOutput output, ItemLike result, Item dye, String color) {
        ShapedRecipeBuilder.shaped(RecipeCategory.TOOLS, result)
                .pattern("IDI")
                .pattern(" I ")
                .pattern("INI")
                .define('I', Items.IRON_NUGGET)
                .define('D', dye)
                .define('N', Items.GOLD_NUGGET)
                .unlockedBy("progression_step", ON_STEP)
                .save(output, recipeId("modular_shaft_" + color));
    }
}
