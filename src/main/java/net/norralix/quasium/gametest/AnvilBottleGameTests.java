package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.WardenGolems;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.recipe.EssenceRecipes;

/**
 * Checks which essence bottles the anvil recipes take and show: the warden only forges from a
 * full ash bottle, and each recipe shows the bottles it accepts.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class AnvilBottleGameTests {

    private static final String TEMPLATE = "empty";

    private AnvilBottleGameTests() {}

    /** The essences shown for the recipe that forges {@code output}, with the ingredient at {@code slot}. */
    private static List<String> bottlesShownFor(Item output, int slot) {
        // Only the first recipe forging this output is checked. orElseThrow fails the test when no
        // recipe forges it.
        return AnvilRecipes.getRecipes().stream()
                .filter(recipe -> recipe.output().get() == output)
                .findFirst().orElseThrow()
                .shownIn(slot).stream()
                .map(EssenceBottleItem::typeOf)
                .toList();
    }

    /** Warden forging needs a full ash bottle, a bottle short of the full amount or another essence must not forge it. */
    @GameTest(template = TEMPLATE)
    public static void wardenForgesOnlyFromFullAshBottle(GameTestHelper helper) {
        // Read from config so the test follows the configured capacity. With a capacity of 100,
        // the short bottle below holds 99.
        int full = Config.NOTE_BOTTLE_CAPACITY.getAsInt();
        ItemStack blank = new ItemStack(WardenGolems.WARDEN_BLANK.get());

        // The third slot is left empty, so only the blank and the bottle decide the match.
        AnvilRecipes.AnvilRecipe ash = AnvilRecipes.find(List.of(
                blank, EssenceBottleItem.of(NoteType.ASH.id(), full), ItemStack.EMPTY));
        helper.assertTrue(ash != null && ash.output().get() == WardenGolems.SMOKE_WARDEN_ITEM.get(),
                "blank and a full ash bottle should forge a warden");

        helper.assertTrue(AnvilRecipes.find(List.of(
                        blank, EssenceBottleItem.of(NoteType.ASH.id(), full - 1), ItemStack.EMPTY)) == null,
                "a bottle short of ash must not forge a warden");
        // The amount is full here, so resin fails on its essence alone, not on the amount.
        helper.assertTrue(AnvilRecipes.find(List.of(
                        blank, EssenceBottleItem.of(NoteType.RESIN.id(), full), ItemStack.EMPTY)) == null,
                "resin must not forge a warden");
        helper.succeed();
    }

    /** The smoke jar cycles every essence, every other recipe names the one bottle it takes. */
    @GameTest(template = TEMPLATE)
    public static void anvilShowsTheBottleEachRecipeTakes(GameTestHelper helper) {
        List<String> resin = List.of(NoteType.RESIN.id());
        helper.assertTrue(bottlesShownFor(ClayGolems.CLAY_GOLEM_ITEM.get(), 1).equals(resin),
                "clay golem should show resin");
        helper.assertTrue(bottlesShownFor(ClayGolems.SOMMELIER_MODULE.get(), 2).equals(resin),
                "sommelier module should show resin");
        helper.assertTrue(bottlesShownFor(WardenGolems.SMOKE_WARDEN_ITEM.get(), 1).equals(List.of(NoteType.ASH.id())),
                "warden should show ash");

        // The smoke jar shows one bottle per essence recipe plus one per note type.
        List<String> jar = bottlesShownFor(ModItems.EMPTY_SMOKE_JAR.get(), 1);
        // With 3 essence recipes and 5 note types, the jar must cycle 8 bottles, and none of them
        // may have a blank essence id.
        int essences = EssenceRecipes.createRecipes().size() + NoteType.values().length;
        helper.assertTrue(jar.size() == essences && !jar.contains(""),
                "smoke jar should cycle " + essences + " essences, shows " + jar);
        helper.succeed();
    }
}
