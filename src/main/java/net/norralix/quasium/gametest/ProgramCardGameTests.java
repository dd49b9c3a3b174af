/*
 * Checks the Program Card across its recipe, how it is taught, the login top-up and its tooltip.
 * The recipe is looked up by id and its result and two ingredients are matched. Teaching is
 * checked two ways: ProgressionSteps must map the card and the table to the same step, and firing
 * the inventory trigger with an anvil must put both into a real player's recipe book.
 * ProgramRecipes.carryOver is run for a player who is past the anvil advancement and for one who
 * is not. The tooltip helper gathers hover lines so the tests can match translation keys and
 * arguments instead of rendered text.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.datagen.ProgressionSteps;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramRecipes;

/**
 * Program Card: the recipe, the anvil step teaching it, the old-save top-up and the tooltip.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramCardGameTests {

    private static final String TEMPLATE = "empty";

    /**
     * Recipe ids in the quasium namespace, used both for the recipe lookup and for recipe book
     * checks.
     */
    private static final ResourceLocation CARD = id("program_card");
    private static final ResourceLocation TABLE = id("program_table");

    private ProgramCardGameTests() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }

    /**
     * Calls appendHoverText directly with an empty context and the normal flag, so no client is
     * needed. The lines come back in the order the item adds them.
     */
    private static List<Component> tooltip(ItemStack card) {
        List<Component> lines = new ArrayList<>();
        card.getItem().appendHoverText(card, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines;
    }

    @GameTest(template = TEMPLATE)
    public static void aCardIsPaperAndClayAndTheAnvilStepTeachesItWithTheTable(GameTestHelper helper) {
        // A missing recipe becomes null so the assertion below fails with a message rather than an
        // exception.
        RecipeHolder<?> holder = helper.getLevel().getRecipeManager().byKey(CARD).orElse(null);
        helper.assertTrue(holder != null, "there is no program card recipe");
        Recipe<?> recipe = holder.value();
        helper.assertTrue(recipe.getResultItem(helper.getLevel().registryAccess())
                        .is(ProgramBlocks.PROGRAM_CARD.get()),
                "the recipe makes something else");
        List<Ingredient> ingredients = recipe.getIngredients();
        // Exactly two ingredients are required, and each test item must be accepted by at least
        // one of them.
        helper.assertTrue(ingredients.size() == 2
                        && ingredients.stream().anyMatch(i -> i.test(new ItemStack(Items.PAPER)))
                        && ingredients.stream().anyMatch(i -> i.test(new ItemStack(Items.CLAY_BALL))),
                "a card is one paper and one clay ball");

        ProgressionSteps.Step step = ProgressionSteps.teaching(CARD);
        // The non-null check matters because two unknown ids would both return null and compare
        // equal.
        helper.assertTrue(step != null && step == ProgressionSteps.teaching(TABLE),
                "the card should be taught by the program table's step");

        ServerPlayer smith = AdvancementTestKit.realPlayer(helper, "anvil-smith");
        helper.assertFalse(smith.getRecipeBook().contains(CARD), "a fresh player knows the card");
        ItemStack anvil = new ItemStack(ModBlocks.QUASIUM_ANVIL_ITEM.get());
        // The anvil goes into the inventory, and the trigger is then fired by hand with that
        // stack, so the recipe book is checked right after this call.
        smith.getInventory().add(anvil.copy());
        CriteriaTriggers.INVENTORY_CHANGED.trigger(smith, smith.getInventory(), anvil);
        helper.assertTrue(smith.getRecipeBook().contains(TABLE) && smith.getRecipeBook().contains(CARD),
                "an anvil in hand teaches the table and the card");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void oldSavesPastTheAnvilLearnTheCardOnLogin(GameTestHelper helper) {
        ServerPlayer veteran = AdvancementTestKit.realPlayer(helper, "card-veteran");
        // Only the veteran gets the anvil advancement, so the newcomer serves as the negative case
        // for the same call.
        AdvancementTestKit.complete(veteran, "progression/obtained_anvil");
        ServerPlayer newcomer = AdvancementTestKit.realPlayer(helper, "card-newcomer");

        // carryOver runs on both players, and only the advancement decides which one learns the
        // card.
        ProgramRecipes.carryOver(veteran);
        ProgramRecipes.carryOver(newcomer);

        helper.assertTrue(veteran.getRecipeBook().contains(CARD),
                "a save past the anvil step should learn the card");
        helper.assertFalse(newcomer.getRecipeBook().contains(CARD),
                "a newcomer before the anvil step learns nothing");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void aCardTooltipCountsTheWrittenBlocks(GameTestHelper helper) {
        ItemStack card = new ItemStack(ProgramBlocks.PROGRAM_CARD.get());
        helper.assertTrue(AdvancementTestKit.keys(tooltip(card)).contains("item.quasium.program_card.empty"),
                "a blank card should say so");
        helper.assertFalse(card.hasFoil(), "a blank card does not shine");

        // Three blocks: the bracket, the block inside it and the outside Put.
        ProgramBlock clearing = ProgramBlock.of(BlockKind.FOR_EACH)
                .withBody(0, List.of(ProgramBlock.of(BlockKind.BREAK)));
        // The program is stored as a data component on the stack, which the tooltip and the foil
        // both read.
        card.set(ProgramBlocks.PROGRAM.get(),
                new Program(List.of(clearing, ProgramBlock.of(BlockKind.PUT))));

        // Finds the line by its translation key, so the count argument can be read directly
        // instead of being parsed from text.
        Component written = tooltip(card).stream()
                .filter(line -> line.getContents() instanceof TranslatableContents key
                        && key.getKey().equals("item.quasium.program_card.blocks"))
                .findFirst().orElse(null);
        helper.assertTrue(written != null, "a written card should count its blocks");
        Object[] args = ((TranslatableContents) written.getContents()).getArgs();
        // Nested blocks count, so one FOR_EACH plus the BREAK inside it plus PUT gives 3. Counting
        // only top-level blocks would give 2 and fail.
        helper.assertTrue(args.length == 1 && Integer.valueOf(3).equals(args[0]),
                "the bracket, the block inside it and Put make 3, got " + List.of(args));
        // The same stack that showed no foil while blank must shine once the program component is
        // set.
        helper.assertTrue(card.hasFoil(), "a written card shines like a stored marker");
        helper.succeed();
    }
}
