/*
 * Game tests that give a golem an errand setup and a program that keeps failing, then check that
 * the errand stays untouched. The setups are a loaded cargo with a chest, a tree, cows, a sheep, a
 * drying shelf with leaves, and a worn axe with a spare. stuckOnBedrock places bedrock, appends a
 * BREAK block aimed at it to the test table, and binds the golem to the case's marks plus the
 * table. storage lays the fill mark and chest. staysIdle schedules the only success point
 * WATCH_TICKS later, so each case must build its setup before calling it.
 */
package net.norralix.quasium.gametest;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DryingShelfBlockEntity;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.item.ModItems;

/**
 * A program waits out the errands: delivery, tree farming, herding, shearing,
 * tobacco and tool swaps stand still while any program runs. Each case keeps the
 * program failing on a bedrock block it can never break, then checks after a
 * watch window that the errand did nothing.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramPauseGameTests {
    private static final String TEMPLATE = "empty";
    /**
     * With each case's timeoutTicks of 600, the delayed check at 400 ticks leaves 200 ticks of
     * margin before the framework times the test out.
     */
    private static final int WATCH_TICKS = 400;

    /**
     * Bedrock cannot be broken, so the BREAK block aimed here fails on every attempt and the
     * program never moves past it.
     */
    private static final BlockPos BEDROCK = new BlockPos(8, 1, 0);

    private ProgramPauseGameTests() {
    }

    /** Where the zone mark of a case stands. */
    private static final BlockPos ZONE = new BlockPos(4, 1, 4);

    /**
     * One block along x from CHEST, so the fill mark and the chest that storage lays stand side by
     * side.
     */
    private static final BlockPos FILL = new BlockPos(7, 1, 7);

    private static final BlockPos CHEST = new BlockPos(8, 1, 7);

    /** Gives the table a program that breaks bedrock and binds the golem to the marks and the table. */
    private static void stuckOnBedrock(GameTestHelper helper, ClayGolemEntity golem, BlockPos... marks) {
        helper.setBlock(BEDROCK, Blocks.BEDROCK);
        // The BREAK block carries value 0 and targets BEDROCK; it goes onto whatever table
        // ProgramTestKit.table returns for this helper.
        GolemTestKit.appendBlock(helper, ProgramTestKit.table(helper), BlockKind.BREAK, 0, BEDROCK);
        // The errand marks and ProgramTestKit.TABLE are joined into one array, so one bind covers
        // both; stuckOnBedrock(helper, golem, ZONE, FILL) binds ZONE, FILL and TABLE.
        GolemTestKit.bind(helper, golem, Stream.concat(Stream.of(marks),
                Stream.of(ProgramTestKit.TABLE)).toArray(BlockPos[]::new));
    }

    /** A chest with a fill mark beside it, holding the given stacks. */
    private static ChestBlockEntity storage(GameTestHelper helper, ItemStack... stacks) {
        helper.setBlock(FILL, MarkBlocks.FILL_MARK.get());
        helper.setBlock(CHEST, Blocks.CHEST);
        // The cast holds because CHEST was set to a chest on the line before.
        ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(CHEST);
        // Stack i goes into slot i; with no stacks the chest stays empty, which the delivery case
        // relies on.
        for (int slot = 0; slot < stacks.length; slot++) {
            chest.setItem(slot, stacks[slot]);
        }
        return chest;
    }

    /** After a watch window the errand is untouched and the program still fails on the bedrock. */
    private static void staysIdle(GameTestHelper helper, ClayGolemEntity golem, Runnable untouched) {
        // The errand check runs first, then the log check; a failing assertion throws before
        // succeed, so the test only passes when both hold.
        helper.runAfterDelay(WATCH_TICKS, () -> {
            untouched.run();
            helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.program_protected"),
                    "the program should keep failing on the bedrock, got " + ProgramTestKit.keys(golem));
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void deliveryWaitsWhileAProgramRuns(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // Five dirt in cargo slot 0 gives the golem a load; the check later expects the chest
        // still empty and exactly 5 dirt still carried.
        golem.cargo().insertItem(0, new ItemStack(Items.DIRT, 5), false);
        ChestBlockEntity chest = storage(helper);
        // Only FILL is bound beside the table, so delivery to the chest is the errand that could
        // fire.
        stuckOnBedrock(helper, golem, FILL);
        staysIdle(helper, golem, () -> helper.assertTrue(
                chest.isEmpty() && GolemTestKit.carried(golem, Items.DIRT) == 5,
                "a golem with a load and a storage mark delivered during the program's pauses"));
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void lumberjackWaitsWhileAProgramRuns(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_AXE));
        BlockPos base = new BlockPos(2, 1, 2);
        helper.setBlock(ZONE, MarkBlocks.ZONE_MARK.get());
        // Dirt under the trunk base, at (2, 0, 2).
        helper.setBlock(base.below(), Blocks.DIRT);
        BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 1);
        for (int x = 1; x <= 3; x++) {
            for (int z = 1; z <= 3; z++) {
                // The 3x3 canopy at y=3 includes (2, 3, 2), which the trunk loop below overwrites
                // with a log, so the top log sits inside the leaves.
                helper.setBlock(new BlockPos(x, 3, z), leaves);
            }
        }
        // Logs at y=1, 2 and 3 above the base; the check expects all three still present.
        IntStream.range(0, 3).forEach(y -> helper.setBlock(base.above(y), Blocks.OAK_LOG));

        stuckOnBedrock(helper, golem, ZONE);
        staysIdle(helper, golem, () -> IntStream.range(0, 3)
                .forEach(y -> helper.assertBlockPresent(Blocks.OAK_LOG, base.above(y))));
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void herderWaitsWhileAProgramRuns(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_SWORD));
        helper.setBlock(ZONE, MarkBlocks.ZONE_MARK.get());
        IntStream.range(0, 3).forEach(step -> golem.adjustHerd(false));

        // Four cows at x=1, 3, 5, 7 on row z=6, spawned without free will so they stay put while
        // the golem is watched.
        List<Cow> cows = IntStream.of(1, 3, 5, 7)
                .mapToObj(x -> helper.<Cow>spawnWithNoFreeWill(EntityType.COW, new BlockPos(x, 1, 6)))
                .toList();

        stuckOnBedrock(helper, golem, ZONE);
        staysIdle(helper, golem, () -> helper.assertTrue(cows.stream().allMatch(LivingEntity::isAlive),
                "the herder culled cows during the program"));
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void shearerWaitsWhileAProgramRuns(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.SHEARS));
        helper.setBlock(ZONE, MarkBlocks.ZONE_MARK.get());
        Sheep sheep = helper.spawnWithNoFreeWill(EntityType.SHEEP, new BlockPos(6, 1, 6));

        stuckOnBedrock(helper, golem, ZONE);
        staysIdle(helper, golem,
                () -> helper.assertFalse(sheep.isSheared(), "the shearer sheared during the program"));
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void tobaccoHandWaitsWhileAProgramRuns(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        BlockPos shelf = new BlockPos(1, 1, 3);
        helper.setBlock(ZONE, MarkBlocks.ZONE_MARK.get());
        helper.setBlock(shelf, ModBlocks.DRYING_SHELF.get());
        // Four leaves go into slot 0; the check expects the chest still to hold 4 and the shelf's
        // slot 0 to be empty.
        ChestBlockEntity chest = storage(helper, new ItemStack(ModItems.DIKAR_LEAVES.get(), 4));

        // Both ZONE and FILL are bound, so the golem has the shelf zone and the leaf chest within
        // reach.
        stuckOnBedrock(helper, golem, ZONE, FILL);
        staysIdle(helper, golem, () -> {
            helper.assertTrue(((DryingShelfBlockEntity) helper.getBlockEntity(shelf))
                    .getItemHandler().getStackInSlot(0).isEmpty(), "the tobacco hand shelved a leaf during the program");
            helper.assertTrue(chest.countItem(ModItems.DIKAR_LEAVES.get()) == 4, "the leaves stay in the chest");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void toolkeeperWaitsWhileAProgramRuns(GameTestHelper helper) {
        ItemStack worn = new ItemStack(Items.IRON_AXE);
        // Damage set to max minus 5 leaves the axe five points from breaking, while the chest
        // holds a fresh axe it could swap to.
        worn.setDamageValue(worn.getMaxDamage() - 5);
        ClayGolemEntity golem = ProgramTestKit.worker(helper, worn);
        helper.setBlock(ZONE, MarkBlocks.ZONE_MARK.get());
        ChestBlockEntity chest = storage(helper, new ItemStack(Items.IRON_AXE));
        golem.becomeToolkeeper();

        stuckOnBedrock(helper, golem, ZONE, FILL);
        // The held tool must keep exactly that damage and the chest must still count one axe; a
        // swap would change either.
        staysIdle(helper, golem, () -> helper.assertTrue(
                golem.tool().getDamageValue() == worn.getMaxDamage() - 5 && chest.countItem(Items.IRON_AXE) == 1,
                "the toolkeeper swapped the axe during the program"));
    }
}
