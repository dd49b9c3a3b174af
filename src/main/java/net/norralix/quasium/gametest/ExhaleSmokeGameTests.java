/*
 * Game tests for how a player's overdose level changes the exhaled hookah smoke. The `smoked`
 * helper records a consumption sized as a percentage of the configured overdose threshold and runs
 * one check. The tests then compare `ExhaleSmoke.color` with the plain color that `SmokeColorUtil`
 * gives the same bowl contents, and ask `ExhaleSmoke.coughs` whether the exhale ends in a cough.
 * Each test releases its players' overdose data through `onLogout` in a finally block, so a failed
 * assertion does not leave that data behind. The last test loads a two-flavor bowl into a real
 * hookah and checks that the smoke color follows whichever row is burning.
 */
package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.hookah.ExhaleSmoke;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.tea.SealBlocks;
import net.norralix.quasium.util.SmokeColorUtil;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ExhaleSmokeGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * The two groups differ only in their second string, which the row test matches against
     * `colorForFlavor("mint")` and `colorForFlavor("berry")`.
     */
    private static final ModDataComponents.BowlTobaccoGroup MINT = new ModDataComponents.BowlTobaccoGroup(
            "regular", "mint", "regular", 0f, List.of());
    private static final ModDataComponents.BowlTobaccoGroup BERRY = new ModDataComponents.BowlTobaccoGroup(
            "regular", "berry", "regular", 0f, List.of());

    private ExhaleSmokeGameTests() {}

    /**
     * Starts from cleared contents and keeps the result of each `addSlot`, filling the five slots
     * 15 through 19. The row test expects this row to burn before slots 10 to 14.
     */
    private static ModDataComponents.HookahBowlContents mintRow() {
        var mint = ModDataComponents.HookahBowlContents.cleared();
        for (int slot = 15; slot < 20; slot++) {
            mint = mint.addSlot(slot, MINT);
        }
        return mint;
    }

    /**
     * The percentage is turned into grams of the threshold and then into the recorded amount. For
     * example, with a threshold of 4 grams and 50 percent this gives 2.0 grams, and 2.0 × 250
     * rounds to 500. `tickCheck` runs straight after, so the recorded amount has been evaluated
     * before any assertion reads it.
     */
    private static ServerPlayer smoked(GameTestHelper helper, String name, int pctOfLimit) {
        var player = SmogMobGameTests.smoker(helper, name, 20, new BlockPos(3, 1, 3));
        double grams =
                Config.OVERDOSE_THRESHOLD_GRAMS.get() * pctOfLimit / 100.0;
        PlayerOverdoseData.recordConsumption(player, (int) Math.round(grams * 250.0));
        PlayerOverdoseData.tickCheck(player);
        return player;
    }

    @GameTest(template = TEMPLATE)
    public static void sickSmokeTintsFirstAndCoughsOnlyFromItsThreshold(GameTestHelper helper)
    {
        int sick = MindConfig.SICK_SMOKE_FROM_PCT.getAsInt();
        int cough = MindConfig.SICK_COUGH_FROM_PCT.getAsInt();
        // The three levels sit below the sick threshold, between the two thresholds, and just past
        // the cough threshold. With sick 40 and cough 70 they are 30, 55 and 72. The midpoint only
        // lands strictly between the thresholds when cough is at least 2 above sick.
        var healthy = smoked(helper, "clean-lungs", sick - 10);
        var tinted = smoked(helper, "tinted-lungs", (sick + cough) / 2);
        var coughing = smoked(helper, "dry-lungs", cough + 2);
        try {
            // This is the reference color of the bowl with no sickness applied; each comparison
            // below builds a fresh row so it matches the same contents.
            int clean = SmokeColorUtil.colorForContents(mintRow());
            helper.assertTrue(ExhaleSmoke.color(healthy, mintRow()) == clean,
                    "below " + sick + "% the smoke should keep the row color");
            helper.assertTrue(ExhaleSmoke.color(tinted, mintRow()) != clean,
                    "between the thresholds the smoke should turn sickly");
            helper.assertFalse(ExhaleSmoke.coughs(tinted),
                    "below " + cough + "% the exhale must not cough");
            helper.assertTrue(ExhaleSmoke.coughs(coughing),
                    "from " + cough + "% every exhale should end with a dry cough");
        } finally {
            List.of(healthy, tinted, coughing).forEach(
                    p -> PlayerOverdoseData.onLogout(p.getUUID()));
        }
        helper.succeed();
    }

    /**
     * The seal test runs in its own `session_seal` batch rather than the default batch used by the
     * other tests here.
     */
    @GameTest(template = TEMPLATE, batch = "session_seal")
    public static void underTheSealTheSmokeIsCleanAndQuiet(GameTestHelper helper) {
        var player = smoked(
                helper,
                "sealed-lungs",
                MindConfig.SICK_COUGH_FROM_PCT.getAsInt() + 2);
        // This confirms the player coughs before the seal exists, so the quiet result after it can
        // only come from the seal.
        helper.assertTrue(ExhaleSmoke.coughs(player),
                "the window should be full enough to cough before the seal");

        helper.setBlock(new BlockPos(1, 1, 1), SealBlocks.SOBRIETY_SEAL.get());
        // The checks wait one tick after the seal is placed. Cleanup and `succeed` run inside the
        // callback because the test method itself returns before that tick.
        helper.runAfterDelay(1, () -> {
            try {
                helper.assertTrue(ExhaleSmoke.color(player, mintRow())
                                == SmokeColorUtil.colorForContents(mintRow()),
                        "the seal should keep the smoke clean");
                helper.assertFalse(ExhaleSmoke.coughs(player),
                        "the seal should keep the exhale quiet");
            } finally {
                PlayerOverdoseData.onLogout(player.getUUID());
            }
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void theExhaleTakesTheColorOfTheBurningRow(GameTestHelper helper) {
        BlockPos at = new BlockPos(2, 1, 2);
        // The block entity is read back from the freshly placed hookah and cast to the hookah
        // entity type so its item handler and row methods can be used.
        helper.setBlock(at, ModBlocks.HOOKAH_BLOCK.get());
        var hookah =
                (net.norralix.quasium.block.entity.HookahBlockEntity) helper.getBlockEntity(at);

        // The bowl holds mint in slots 15 to 19 and berry in slots 10 to 14, and it is set into
        // the hookah's item slot 1.
        var contents = mintRow();
        for (int slot = 10; slot < 15; slot++) {
            contents = contents.addSlot(slot, BERRY);
        }
        var bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), contents);
        hookah.getItemHandler().setStackInSlot(1, bowl);

        // A fake player with a random UUID has no consumption recorded in this test, so only the
        // burning row should decide the color.
        var player = net.neoforged
                        .neoforge
                        .common
                        .util
                        .FakePlayerFactory.get(
                        helper.getLevel(), new com.mojang.authlib.GameProfile(
                                        java.util.UUID.randomUUID(),
                                        "row-exhaler"));
        helper.assertTrue(
                ExhaleSmoke.color(player, hookah.burningRow())
                        == SmokeColorUtil.colorForFlavor("mint"),
                "the top mint row should color the exhale");

        // The test expects this burn of 1250 to use up the mint row, so `burningRow` moves down to
        // the berry slots.
        hookah.burnForCast(player, 1250);
        helper.assertTrue(
                ExhaleSmoke.color(player, hookah.burningRow())
                        == SmokeColorUtil.colorForFlavor("berry"),
                "the berry row below should color the exhale once mint is ash");
        helper.succeed();
    }
}
