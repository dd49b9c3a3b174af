/*
 * Runs in-world game tests for the tea features: picking a ripe tea bush, brewing a teapot in the
 * samovar, drinking a cup for the vigor effect, and vigor holding back an overdose. Each test
 * builds its own blocks in an empty template and creates a player through SmogMobGameTests.smoker.
 * Inputs are put straight into inventories and config values, and server ticks are called by hand,
 * so each test finishes without waiting for real time. The runVigor helper ticks the vigor effect
 * to its end, so its effect at each interval is applied before kaif is checked.
 */
package net.norralix.quasium.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.tea.CupOfTeaItem;
import net.norralix.quasium.tea.SamovarBlockEntity;
import net.norralix.quasium.tea.TeaBlocks;
import net.norralix.quasium.tea.TeaBushBlock;
import net.norralix.quasium.tea.TeapotItem;

/**
 * Without the prefix flag the template is looked up by the bare name "empty" rather than under a
 * name built from the class.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class TeaGameTests {
    private static final String TEMPLATE = "empty";
    /**
     * Overdose thresholds are set in grams but recorded in units, so a threshold of 2.5 grams
     * becomes ceil(2.5) * 250 = 750 units, which is never below the threshold.
     */
    private static final int UNITS_PER_GRAM = 250;

    private TeaGameTests() {}

    @GameTest(template = TEMPLATE)
    public static void ripeTeaBushGivesLeavesAndKeepsGrowing(GameTestHelper helper) {
        BlockPos farmland = new BlockPos(2, 0, 2);
        // The bush is planted on farmland one block above the template floor.
        helper.setBlock(farmland, Blocks.FARMLAND);
        BlockPos bushPos = farmland.above();
        helper.setBlock(bushPos, TeaBlocks.TEA_BUSH.get().defaultBlockState()
                .setValue(TeaBushBlock.AGE, 3));

        // The picker starts with a kaif of 0.
        ServerPlayer smoker = SmogMobGameTests.smoker(helper, "tea-picker", 0, bushPos);
        // Calls the harvest logic directly with the absolute position and current state, without
        // simulating a right-click.
        TeaBushBlock.pick(helper.getLevel(), helper.absolutePos(bushPos),
                helper.getBlockState(bushPos), smoker);

        // Picking drops a ripe bush (age 3) back to age 1, not 0, which is the "keeps growing"
        // part of the test.
        helper.assertBlockProperty(bushPos, TeaBushBlock.AGE, 1);
        // Dropped leaves can split across several item entities, so their counts are added up over
        // a 2-block box around the bush.
        int leaves = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                        new AABB(helper.absolutePos(bushPos)).inflate(2.0),
                        item -> item.getItem().is(TeaBlocks.TEA_LEAF.get())).stream()
                .mapToInt(item -> item.getItem().getCount()).sum();
        helper.assertTrue(leaves == EcologyConfig.TEA_LEAVES_PER_HARVEST.getAsInt(),
                "a ripe bush gave " + leaves + " leaves");

        // The outline lives on the block: a young bush is a stub, a ripe one a full bush.
        BlockState young = TeaBlocks.TEA_BUSH.get().defaultBlockState();
        // Only the top of each outline (its max Y) is compared, so the ripe shape has to reach
        // higher than the age-0 shape.
        helper.assertTrue(young.getShape(helper.getLevel(), helper.absolutePos(bushPos)).max(Direction.Axis.Y)
                        < helper.getBlockState(bushPos).setValue(TeaBushBlock.AGE, 3)
                        .getShape(helper.getLevel(), helper.absolutePos(bushPos)).max(Direction.Axis.Y),
                "the outline does not grow with the bush");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void samovarBrewsAFullTeapot(GameTestHelper helper) {
        BlockPos samovarPos = new BlockPos(4, 1, 4);
        helper.setBlock(samovarPos, TeaBlocks.SAMOVAR.get());
        // The cast depends on the samovar block placing a SamovarBlockEntity.
        SamovarBlockEntity samovar = (SamovarBlockEntity) helper.getBlockEntity(samovarPos);

        // What is missing is asked for one thing at a time, before anything else is brewable.
        // Slots: 0 leaves, 1 fuel, 2 teapot.
        helper.assertTrue(samovar.lack() == SamovarBlockEntity.Lack.TEAPOT,
                "an empty samovar asks for " + samovar.lack());
        // Each input is added in turn, and each assert checks the next item it asks for: teapot,
        // then leaves, then water, then fuel.
        samovar.getItems().setStackInSlot(2,
                new ItemStack(TeaBlocks.TEAPOT.get()));
        helper.assertTrue(samovar.lack() == SamovarBlockEntity.Lack.LEAVES,
                "a samovar with a teapot asks for " + samovar.lack());
        // Exactly the leaf count one pot needs; the check after brewing expects the slot to be
        // emptied.
        samovar.getItems().setStackInSlot(0,
                new ItemStack(TeaBlocks.DRIED_TEA.get(), EcologyConfig.SAMOVAR_LEAVES_PER_POT.getAsInt()));
        helper.assertTrue(samovar.lack() == SamovarBlockEntity.Lack.WATER,
                "a samovar without water asks for " + samovar.lack());
        helper.assertFalse(samovar.canBrew(), "the samovar brews without water");

        // addWater reports whether the amount was accepted; one pot's full measure is given at
        // once.
        helper.assertTrue(samovar.addWater(EcologyConfig.SAMOVAR_WATER_ML.getAsInt()),
                "the samovar refused a bucket of water");
        helper.assertTrue(samovar.lack() == SamovarBlockEntity.Lack.FUEL,
                "a samovar without fuel asks for " + samovar.lack());
        // Charcoal in the fuel slot is the last missing input, so lack() should then report
        // NOTHING.
        samovar.getItems().setStackInSlot(1, new ItemStack(Items.CHARCOAL));
        helper.assertTrue(samovar.lack() == SamovarBlockEntity.Lack.NOTHING,
                "a ready samovar still asks for " + samovar.lack());
        helper.assertTrue(samovar.canBrew(), "water, leaves and an empty teapot should be enough to brew");

        // Just past the timer the tea is ready.
        for (int t = 0; t <= SamovarBlockEntity.brewTicks(); t++) {
            // The loop runs brewTicks() + 1 times (t from 0 through brewTicks()), so a timer of
            // 100 gets 101 ticks, one past the brew time.
            SamovarBlockEntity.serverTick(helper.getLevel(), samovar.getBlockPos(), samovar.getBlockState(), samovar);
        }
        ItemStack teapot = samovar.getItems().getStackInSlot(2);
        helper.assertTrue(TeapotItem.isFull(teapot), "the teapot holds "
                + TeapotItem.cups(teapot) + " cups after brewing");
        helper.assertTrue(samovar.getItems().getStackInSlot(0).isEmpty(),
                "the leaves were not used");
        // Brewing should use up all of the water as well as all of the leaves.
        helper.assertTrue(samovar.water() == 0, "the samovar kept " + samovar.water() + " ml of water");
        helper.assertFalse(samovar.canBrew(), "a full teapot should not be brewed again");

        // A full teapot is the last thing it asks for: pour it out before brewing anything else.
        helper.assertTrue(samovar.lack() == SamovarBlockEntity.Lack.FULL_TEAPOT,
                "a samovar with a full teapot asks for " + samovar.lack());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void teaGivesVigorThatLiftsKaifAndHalvesWithdrawal(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 1, 4);
        // Smoke density in this chunk is set to 0 so ambient smoke does not shift the kaif values
        // checked below.
        SmokeDensity.setDensity(helper.getLevel().getChunkAt(helper.absolutePos(pos)), 0);
        ServerPlayer smoker = SmogMobGameTests.smoker(helper, "tea-drinker", 0, pos);
        // The nausea has to be active before the cup so the test can show the tea removing it.
        smoker.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200));

        CupOfTeaItem.drink(smoker);
        helper.assertTrue(smoker.hasEffect(TeaBlocks.VIGOR), "a cup of tea gave no vigor");
        helper.assertFalse(smoker.hasEffect(MobEffects.CONFUSION), "tea did not lift the nausea");
        // Nausea cannot take hold while vigor lasts.
        smoker.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200));
        helper.assertFalse(smoker.hasEffect(MobEffects.CONFUSION), "nausea took hold under vigor");

        // Ticking vigor to its end applies its gain at each interval; starting from 0, kaif should
        // then equal TEA_KAIF exactly.
        runVigor(smoker);
        int kaifPerCup = EcologyConfig.TEA_KAIF.getAsInt();
        helper.assertTrue(PlayerKaifData.getKaifValue(smoker) == kaifPerCup,
                "a cup gave " + PlayerKaifData.getKaifValue(smoker) + " kaif, not " + kaifPerCup);

        // The same cup at the bottom of withdrawal costs half as much.
        PlayerKaifData.setKaifValue(smoker, -40);
        // Drinking again at kaif -40 brings in the withdrawal multiplier, which does not come up
        // at kaif 0.
        CupOfTeaItem.drink(smoker);
        runVigor(smoker);
        // Counts the 600-tick (30-second) intervals in the vigor's length with integer division;
        // for 180 seconds, 3600 / 600 = 6.
        int intervals = EcologyConfig.VIGOR_SECONDS.getAsInt() * 20 / 600;
        // With a multiplier of 2 and 6 intervals the term is (2 - 1) * 6 = 6, so the expected kaif
        // is -40 + TEA_KAIF + 6.
        int expectedLoss = (EcologyConfig.VIGOR_WITHDRAWAL_MULTIPLIER.getAsInt() - 1) * intervals;
        helper.assertTrue(PlayerKaifData.getKaifValue(smoker) == -40 + kaifPerCup + expectedLoss,
                "withdrawal under vigor went to " + PlayerKaifData.getKaifValue(smoker)
                        + ", expected " + (-40 + kaifPerCup + expectedLoss));
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void vigorPausesTheOverdose(GameTestHelper helper) {
        ServerPlayer smoker = SmogMobGameTests.smoker(helper, "tea-overdose", 30, new BlockPos(4, 1, 4));
        // The threshold is rounded up to whole grams and then turned into units, so recording it
        // should be enough to overdose once vigor stops blocking it.
        int threshold = (int) Math.ceil(Config.OVERDOSE_THRESHOLD_GRAMS.getAsDouble()) * UNITS_PER_GRAM;
        try {
            CupOfTeaItem.drink(smoker);
            // The grams are recorded while vigor is active, so the first check must not overdose.
            PlayerOverdoseData.recordConsumption(smoker, threshold);
            PlayerOverdoseData.tickCheck(smoker);
            helper.assertFalse(PlayerOverdoseData.isOverdosed(smoker),
                    "the overdose struck through vigor");

            // Once the vigor gives out, the grams swallowed under it count again.
            smoker.removeEffect(TeaBlocks.VIGOR);
            // The same recorded grams are checked again after vigor is removed, so they must have
            // been kept and not thrown away.
            PlayerOverdoseData.tickCheck(smoker);
            helper.assertTrue(PlayerOverdoseData.isOverdosed(smoker),
                    "the grams were lost while vigor paused the window");
        } finally {
            // The player's overdose record is cleared even if an assert fails, so it does not
            // carry over into other tests.
            PlayerOverdoseData.onLogout(smoker.getUUID());
        }
        helper.succeed();
    }

    // Ticks the vigor effect out the way the running game does, applying its per-interval effect.
    private static void runVigor(ServerPlayer smoker) {
        // The same effect instance is ticked until its duration reaches 0; with no vigor it is
        // null and nothing happens, and an infinite duration (-1) fails the > 0 test at once.
        MobEffectInstance effect = smoker.getEffect(TeaBlocks.VIGOR);
        while (effect != null && effect.getDuration() > 0) {
            // The empty callback is what tick runs when the effect expires, so the loop only
            // counts the duration down.
            effect.tick(smoker, () -> {});
        }
    }
}
