/*
 * Builds draft generators and copper pipe runs in an empty template, waits some ticks, then reads
 * the DraftNetwork found at a pipe to check its last production and the fuel each generator has
 * left. The helpers place a block at a relative position, cast its block entity to the expected
 * type and load it with coal or ember. In the boiler and fan-burn tests the generator is placed
 * before the pipes are laid next to it. Each pipe state is built from the level at the pipe's
 * absolute position. All checks run inside delayed or retried callbacks, so the network has ticked
 * before it is read.
 */
package net.norralix.quasium.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.DraftNetwork;
import net.norralix.quasium.draft.DraftNetworks;
import net.norralix.quasium.draft.GeneratorBlocks;
import net.norralix.quasium.draft.QuasiumFanBlockEntity;
import net.norralix.quasium.draft.SmokeBoilerBlockEntity;
import net.norralix.quasium.magic.NoteType;

/** In-world checks of the draft generators: fuel in, draft on the wire. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GeneratorGameTests {
    private static final String TEMPLATE = "empty";

    private GeneratorGameTests() {
    }

    /** A run of copper pipes at row z, x from fromX to toX. */
    private static void copperPipes(final GameTestHelper helper, final int fromX, final int toX, final int z) {
        // The range is inclusive: fromX 3 and toX 5 lay three pipes at y 1, and fromX equal to toX
        // lays one.
        for (int x = fromX; x <= toX; x++) {
            BlockPos pos = new BlockPos(x, 1, z);
            // setBlock takes a position relative to the test, but connectedState reads the real
            // level, so it gets the absolute position.
            helper.setBlock(pos, DraftBlocks.COPPER_PIPE.get().connectedState(
                    helper.getLevel(), helper.absolutePos(pos)));
        }
    }

    private static DraftNetwork network(final GameTestHelper helper, final int x, final int z) {
        // A null network means the pipes formed no network; the assertion stops the test before
        // the null can be used.
        DraftNetwork network = DraftNetworks.networkAt(helper.getLevel(),
                helper.absolutePos(new BlockPos(x, 1, z)));
        helper.assertTrue(network != null, "pipes built no network");
        return network;
    }

    private static SmokeBoilerBlockEntity boilerWithCoal(final GameTestHelper helper, final int x, final int z) {
        BlockPos pos = new BlockPos(x, 1, z);
        helper.setBlock(pos, GeneratorBlocks.SMOKE_BOILER.get());
        SmokeBoilerBlockEntity boiler =
                (SmokeBoilerBlockEntity) helper.getBlockEntity(pos);
        // The fuel goes in slot 0, the same slot the dry-boiler test checks for unburned coal.
        boiler.getItems().setStackInSlot(0, new ItemStack(Items.COAL));
        return boiler;
    }

    private static QuasiumFanBlockEntity fan(final GameTestHelper helper, final int x, final int z, final int emberMl) {
        BlockPos pos = new BlockPos(x, 1, z);
        helper.setBlock(pos, GeneratorBlocks.QUASIUM_FAN.get());
        QuasiumFanBlockEntity fan =
                (QuasiumFanBlockEntity) helper.getBlockEntity(pos);
        // An amount of 0 leaves the tank empty, so whatever ember that fan later holds came from
        // elsewhere.
        fan.fill(emberMl);
        return fan;
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void boilerFeedsNetwork(final GameTestHelper helper) {
        SmokeBoilerBlockEntity boiler = boilerWithCoal(helper, 2, 4);
        // The 1000 mL added here is the baseline for the check that some water was used.
        boiler.addWater(1000);
        copperPipes(helper, 3, 5, 4);
        // 40 ticks is two seconds at 20 ticks per second, well inside the 100-tick timeout.
        helper.runAfterDelay(40L, () -> {
            // x 4 is the middle of the pipe run from 3 to 5.
            int production = network(helper, 4, 4).lastProduction();
            helper.assertTrue(production == Config.BOILER_DRAFT.getAsInt(),
                    "burning boiler gives " + production + " T/s");
            helper.assertTrue(boiler.water() < 1000, "boiler used no water");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void dryBoilerGivesNoDraft(final GameTestHelper helper) {
        // With no water added, the test expects zero draft and the coal still in slot 0.
        SmokeBoilerBlockEntity boiler = boilerWithCoal(helper, 2, 4);
        copperPipes(helper, 3, 5, 4);
        helper.runAfterDelay(40L, () -> {
            int production = network(helper, 4, 4).lastProduction();
            helper.assertTrue(production == 0, "boiler without water gives " + production + " T/s");
            helper.assertTrue(boiler.getItems().getStackInSlot(0).is(Items.COAL),
                    "dry boiler burned its coal");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void fanBurnsEmberForDraft(final GameTestHelper helper) {
        // The tank starts at 4 mL, so after 20 ticks it must read 3 or less.
        QuasiumFanBlockEntity fan = fan(helper, 2, 4, 4);
        copperPipes(helper, 3, 5, 4);
        helper.runAfterDelay(20L, () -> {
            int production = network(helper, 4, 4).lastProduction();
            helper.assertTrue(production == Config.FAN_DRAFT.getAsInt(),
                    "fan with ember gives " + production + " T/s");
            // Captured so the later check compares against this reading, not the starting 4.
            int tank = fan.emberMl();
            helper.assertTrue(tank < 4, "fan burned no ember, tank " + tank);
            // Wait the configured seconds per mL; the tank must have dropped by then.
            helper.runAfterDelay(Config.FAN_SECONDS_PER_EMBER_ML.getAsInt() * 20, () -> {
                helper.assertTrue(fan.emberMl() < tank,
                        "tank stayed at " + fan.emberMl() + " ml");
                helper.succeed();
            });
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void fanDrawsEmberFromJar(final GameTestHelper helper) {
        // Jar at x 1, one pipe at x 2 and the fan at x 3 in row z 2, so ember can reach the fan
        // only through that pipe.
        BlockPos jarPos = new BlockPos(1, 1, 2);
        helper.setBlock(jarPos, ModBlocks.NOTE_JAR.get());
        NoteJarBlockEntity jar =
                (NoteJarBlockEntity) helper.getBlockEntity(jarPos);
        jar.pour(NoteType.EMBER, 32);

        // The fan starts empty, so any ember in its tank was drawn from the 32 mL in the jar.
        QuasiumFanBlockEntity fan = fan(helper, 3, 2, 0);
        copperPipes(helper, 2, 2, 2);
        // Watch for the ember conserved rather than for exact tank sizes.
        helper.succeedWhen(() -> {
            helper.assertTrue(fan.emberMl() >= 15,
                    "a cold fan should pull ember from the jar, tank " + fan.emberMl() + " ml");
            // 32 mL were poured, so a total of at least 31 allows at most 1 mL to have been
            // burned.
            helper.assertTrue(jar.amount() + fan.emberMl() >= 31,
                    "jar holds " + jar.amount() + " ml, fan " + fan.emberMl());
        });
    }
}
