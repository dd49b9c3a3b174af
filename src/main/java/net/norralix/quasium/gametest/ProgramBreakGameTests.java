/*
 * Runs a clay golem through programs built from BREAK and FOR_EACH blocks and checks what stays in
 * the world, what lands in its load and which keys reach its journal. Each test gets a worker
 * holding a chosen tool from ProgramTestKit and places the blocks it needs. It writes the program
 * onto the table and then binds the golem to ProgramTestKit.TABLE. The checks sit in succeedWhen,
 * which repeats them until all hold or the timeout runs out, so they describe the settled end
 * state. The areaBreak helper writes the Area-of-Break program shared with ProgramGoalGameTests.
 */
package net.norralix.quasium.gametest;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.GolemJournal;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionRegistry;

/**
 * {@link BlockKind#BREAK} and {@link BlockKind#FOR_EACH} proved against the real blocks:
 * what an area pass breaks and leaves, tool use and tool wear, claims and blocks that hold something.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramBreakGameTests {

    /**
     * Every test runs in the same structure, and PrefixGameTestTemplate(false) keeps this name
     * from being prefixed with the class name.
     */
    private static final String TEMPLATE = "empty";

    private ProgramBreakGameTests() {
    }

    /**
     * 800 ticks, twice the 400 given to the single-block tests in this class.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200 * 4)
    public static void areaBreakLeavesOreAndBuddingBlocksToPlayers(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.DIAMOND_PICKAXE));
        List<BlockPos> patch = ProgramTestKit.stonePatch(helper);
        // Both blocks are set after the stone patch is laid, so any patch position they share is
        // no longer stone.
        BlockPos ore = new BlockPos(5, 1, 5);
        BlockPos budding = new BlockPos(4, 1, 4);
        helper.setBlock(ore, ModBlocks.DEEPSLATE_QUASIUM_ORE.get());
        helper.setBlock(budding, SelectionRegistry.BUDDING_QUASIUM.get());

        areaBreak(helper, golem, patch);

        helper.succeedWhen(() -> {
            // Only patch positions that turned to air count, so the kept ore and budding block are
            // never counted, whatever else sits in the patch.
            long broken = patch.stream().filter(pos -> helper.getBlockState(pos).isAir()).count();
            helper.assertTrue(broken == 7, "the 7 stones around should be broken");
            helper.assertBlockPresent(ModBlocks.DEEPSLATE_QUASIUM_ORE.get(), ore);
            helper.assertBlockPresent(SelectionRegistry.BUDDING_QUASIUM.get(), budding);
            // A pickaxe breaking stone yields cobblestone, so the load should hold exactly one
            // cobblestone per broken stone, 7 in all.
            helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 7,
                    "the load holds " + GolemTestKit.carried(golem, Items.COBBLESTONE) + " cobblestone");
            // The key shows the golem logged the blocks it left to players rather than skipping
            // them silently.
            helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.program_player_only"),
                    "the skipped ore goes to the journal, got " + ProgramTestKit.keys(golem));
        });
    }

    /**
     * An empty {@code FOR_EACH} must not read like a command that runs but acts on nothing.
     * Whatever it covers stays, and the journal says why nothing happened.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200 * 2)
    public static void anAreaWithAnEmptyBodyRepeatsNothingAndSaysSo(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        List<BlockPos> patch = ProgramTestKit.stonePatch(helper);
        // This spot lies outside the FOR_EACH bounds and shows whether the program keeps running
        // after the Area.
        BlockPos marked = new BlockPos(2, 1, 6);
        helper.setBlock(marked, Blocks.STONE);

        // The BREAK is passed as a second top-level block, not as part of the FOR_EACH, so the
        // Area's body stays empty. The BREAK after it must still run, which is why marked has to
        // turn to air while every patch spot stays stone.
        ProgramTestKit.program(helper,
                GolemTestKit.block(helper, BlockKind.FOR_EACH, 0, patch.getFirst(), patch.getLast()),
                GolemTestKit.block(helper, BlockKind.BREAK, 0, marked));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        helper.succeedWhen(() -> {
            helper.assertBlockNotPresent(Blocks.STONE, marked);
            helper.assertTrue(patch.stream().allMatch(pos -> helper.getBlockState(pos).is(Blocks.STONE)),
                    "an Area with an empty body repeats nothing, the patch stays");
            helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.program_area_empty"),
                    "the empty Area goes to the journal, got " + ProgramTestKit.keys(golem));
        });
    }

    /**
     * An Area of stone with a chest, a mark and bedrock in it: the pass goes past all three,
     * they stay and the stone goes.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200 * 4)
    public static void areaBreakPassesContainersMarksAndBedrock(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        List<BlockPos> patch = ProgramTestKit.stonePatch(helper);
        BlockPos chest = new BlockPos(4, 1, 4);
        BlockPos mark = new BlockPos(4, 1, 6);
        BlockPos bedrock = new BlockPos(6, 1, 6);
        // The chest, mark and bedrock are placed after the patch, so each replaces whatever the
        // patch put there.
        helper.setBlock(chest, Blocks.CHEST);
        helper.setBlock(mark, MarkBlocks.HARVEST_MARK.get());
        helper.setBlock(bedrock, Blocks.BEDROCK);

        areaBreak(helper, golem, patch);

        helper.succeedWhen(() -> {
            // As in the ore test, the count covers only patch positions that became air.
            long broken = patch.stream().filter(pos -> helper.getBlockState(pos).isAir()).count();
            helper.assertTrue(broken == 6, "the 6 stones should be broken");
            helper.assertBlockPresent(Blocks.CHEST, chest);
            helper.assertBlockPresent(MarkBlocks.HARVEST_MARK.get(), mark);
            helper.assertBlockPresent(Blocks.BEDROCK, bedrock);
            // A broken chest would have dropped and ended up in the load.
            helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 6
                            && GolemTestKit.carried(golem, Items.CHEST) == 0,
                    "only cobblestone lands in the load");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200 * 2)
    public static void aToolkeeperSavesAWornPickaxeInAProgram(GameTestHelper helper) {
        ItemStack worn = new ItemStack(Items.IRON_PICKAXE);
        // With damage at max minus 3, the pickaxe has 3 uses left before it breaks.
        worn.setDamageValue(worn.getMaxDamage() - 3);
        ClayGolemEntity golem = ProgramTestKit.worker(helper, worn);
        // The golem is switched to toolkeeper, the mode whose refusal of a worn tool is checked
        // below.
        golem.becomeToolkeeper();
        BlockPos stone = new BlockPos(5, 1, 5);
        helper.setBlock(stone, Blocks.STONE);

        // A single top-level BREAK aimed at the stone, added straight to the table.
        GolemTestKit.appendBlock(helper, ProgramTestKit.table(helper), BlockKind.BREAK, 0, stone);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        helper.succeedWhen(() -> {
            helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.program_tool_worn"),
                    "a worn pickaxe should be saved in the journal, got " + ProgramTestKit.keys(golem));
            helper.assertBlockPresent(Blocks.STONE, stone);
            // The expected value is computed from the max damage, not from worn's current damage,
            // so the check compares against a fixed number.
            helper.assertTrue(golem.tool().getDamageValue() == worn.getMaxDamage() - 3,
                    "the worn pickaxe is not used");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200 * 2)
    public static void theHookahPipeBreaksNothing(GameTestHelper helper) {
        // The golem holds a pipe instead of a breaking tool.
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        BlockPos dirt = new BlockPos(5, 1, 5);
        helper.setBlock(dirt, Blocks.DIRT);

        GolemTestKit.appendBlock(helper, ProgramTestKit.table(helper), BlockKind.BREAK, 0, dirt);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        helper.succeedWhen(() -> {
            helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.program_no_tool"),
                    "the pipe is no tool for breaking, got " + ProgramTestKit.keys(golem));
            helper.assertBlockPresent(Blocks.DIRT, dirt);
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200 * 2)
    public static void breakLeavesProtectedLandAlone(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        BlockPos guarded = new BlockPos(5, 1, 5);
        BlockPos free = new BlockPos(3, 1, 6);
        helper.setBlock(guarded, Blocks.STONE);
        helper.setBlock(free, Blocks.STONE);

        // Stands in for a claim: refuses every break at the guarded spot.
        BlockPos guardedAt = helper.absolutePos(guarded);
        // Cancels only the break at the guarded spot and lets every other break through.
        Consumer<BlockEvent.BreakEvent> refuse = event -> {
            if (event.getPos().equals(guardedAt)) {
                event.setCanceled(true);
            }
        };
        // The listener sits on the global NeoForge bus, so it sees every block break on the server
        // while it is registered.
        NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, refuse);

        ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        // Guarded comes first, so the free stone can only be gone if a refused break does not stop
        // the rest of the program.
        GolemTestKit.appendBlock(helper, table, BlockKind.BREAK, 0, guarded);
        GolemTestKit.appendBlock(helper, table, BlockKind.BREAK, 0, free);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        helper.succeedWhen(() -> {
            helper.assertBlockNotPresent(Blocks.STONE, free);
            helper.assertBlockPresent(Blocks.STONE, guarded);
            helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.program_claimed"),
                    "a claim that refuses the break goes to the journal, got " + ProgramTestKit.keys(golem));
            // This line runs only after every check above has passed, so the refusal stays active
            // for every earlier retry.
            NeoForge.EVENT_BUS.unregister(refuse);
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200 * 2)
    public static void aWrongToolOverAWholeAreaGoesToTheJournalOnce(GameTestHelper helper) {
        // An axe is not the right tool for stone, so every BREAK in the pass is refused.
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_AXE));
        List<BlockPos> patch = ProgramTestKit.stonePatch(helper);

        areaBreak(helper, golem, patch);

        helper.succeedWhen(() -> {
            List<GolemJournal.Entry> noTool = golem.journal().entries().stream()
                    .filter(entry -> entry.key().equals("quasium.golem.log.program_no_tool"))
                    .toList();
            // Repeated refusals with the same key must fold into one journal entry whose repeat
            // count grows. For example, two passes give one entry with repeats 2, not two entries.
            helper.assertTrue(noTool.size() == 1 && noTool.get(0).repeats() >= 2,
                    "every empty pass with an axe over stone should add to one journal line, got "
                            + golem.journal().entries());
            // No patch position may turn to air, because the axe breaks no stone.
            helper.assertTrue(patch.stream().noneMatch(pos -> helper.getBlockState(pos).isAir()),
                    "an axe breaks no stone");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200 * 2)
    public static void breakNeverTakesABlockThatHoldsSomething(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        BlockPos hookah = new BlockPos(5, 1, 5);
        BlockPos shelf = new BlockPos(3, 1, 6);
        helper.setBlock(hookah, ModBlocks.HOOKAH_BLOCK.get());
        helper.setBlock(shelf, ModBlocks.DRYING_SHELF.get());

        ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        GolemTestKit.appendBlock(helper, table, BlockKind.BREAK, 0, hookah);
        GolemTestKit.appendBlock(helper, table, BlockKind.BREAK, 0, shelf);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        helper.succeedWhen(() -> {
            for (BlockPos kept : List.of(hookah, shelf)) {
                // Journal arguments carry the world position as its short "x, y, z" string, so the
                // relative position is made absolute before matching.
                String at = helper.absolutePos(kept).toShortString();
                // Each of the two positions needs its own program_protected entry naming it. A
                // single entry for one block does not pass.
                helper.assertTrue(golem.journal().entries().stream()
                                .anyMatch(entry -> entry.key().equals("quasium.golem.log.program_protected")
                                        && entry.args().contains(at)),
                        "a Break block at " + at + " should be refused in the journal, got "
                                + ProgramTestKit.keys(golem));
            }
            helper.assertBlockPresent(ModBlocks.HOOKAH_BLOCK.get(), hookah);
            helper.assertBlockPresent(ModBlocks.DRYING_SHELF.get(), shelf);
        });
    }

    /**
     * Writes the shared Area-of-Break program over the patch and then binds the golem, in the same
     * order as the other tests.
     */
    private static void areaBreak(GameTestHelper helper, ClayGolemEntity golem, List<BlockPos> patch) {
        ProgramTestKit.program(helper, ProgramGoalGameTests.areaBreak(helper, patch));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
    }
}
