package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.ProgramBlock;

/**
 * Programs across a whole area: the body of an area loop runs for every block
 * of the area, and an action without a place of its own works on the block the
 * loop is on.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramAreaRunGameTests {

    private static final String TEMPLATE = "empty";

    private ProgramAreaRunGameTests() {
    }

    /**
     * Builds a FOR_EACH block spanning from and to, with the given blocks as its body, run once
     * per block of that span.
     */
    private static ProgramBlock area(GameTestHelper helper, BlockPos from, BlockPos to, ProgramBlock... body) {
        return ProgramTestKit.wrap(GolemTestKit.block(helper, BlockKind.FOR_EACH, 0, from, to), body);
    }

    /** The body runs each of its blocks for every block of the area. */
    @GameTest(template = TEMPLATE, timeoutTicks = 2000)
    public static void anAreaBodyOfTwoBlocksRunsBothForEveryBlock(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        List<BlockPos> patch = ProgramTestKit.stonePatch(helper);
        BlockPos chestAt = new BlockPos(2, 1, 4);
        helper.setBlock(chestAt, Blocks.CHEST);
        ProgramTestKit.program(helper,
            area(helper, patch.getFirst(), patch.getLast(),
                ProgramBlock.of(BlockKind.BREAK),
                GolemTestKit.block(helper, BlockKind.PUT, 0, chestAt)),
            GolemTestKit.block(helper, BlockKind.WAIT, 60));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        // A one-element array, because the tick lambda can only capture an effectively final
        // local; it keeps the highest count seen on any tick.
        int[] mostCarried = {0};
        helper.onEachTick(() -> mostCarried[0] = Math.max(mostCarried[0],
            GolemTestKit.carried(golem, Items.COBBLESTONE)));
        helper.succeedWhen(() -> {
            ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(chestAt);
            // One cobblestone per stone of the patch, nine in all, so no stone of the area is
            // skipped and none is broken twice.
            helper.assertTrue(chest.countItem(Items.COBBLESTONE) == 9,
                "every broken stone goes to the chest, it has " + chest.countItem(Items.COBBLESTONE));
            helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 0, "the load ends empty");
            // Each cobblestone is put away before the next stone is broken, so the load never holds more than one.
            helper.assertTrue(mostCarried[0] == 1,
                "the golem puts each cobblestone away before the next stone, it carried " + mostCarried[0]);
        });
    }

    /** A Press without a place inside an area pulls every lever of it. */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void anActionWithoutAPlaceInsideAnAreaWorksOnEveryBlockOfIt(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        // Three levers in a row on the floor.
        List<BlockPos> levers = List.of(new BlockPos(3, 1, 6), new BlockPos(4, 1, 6), new BlockPos(5, 1, 6));
        levers.forEach(pos -> ProgramRedstoneRunGameTests.onFloor(helper, pos, Blocks.LEVER));
        ProgramTestKit.program(helper,
            area(helper, levers.getFirst(), levers.getLast(), ProgramBlock.of(BlockKind.PRESS)),
            GolemTestKit.block(helper, BlockKind.WAIT, 60));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        helper.succeedWhen(() -> helper.assertTrue(
            levers.stream().allMatch(pos -> helper.getBlockState(pos).getValue(LeverBlock.POWERED)),
            "a Press without a place pulls every lever of the area"));
    }

    /** A check without a place of its own inside an area reads the block the loop is on. */
    @GameTest(template = TEMPLATE, timeoutTicks = 1200)
    public static void aCheckWithoutAPlaceInsideAnAreaReadsTheCurrentBlock(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        List<BlockPos> patch = ProgramTestKit.stonePatch(helper);
        // Four dirt blocks in the same area: the check must read each block it stands at.
        List<BlockPos> dirt = List.of(new BlockPos(4, 1, 5), new BlockPos(5, 1, 4),
            new BlockPos(6, 1, 5), new BlockPos(5, 1, 6));
        // The dirt replaces four blocks of the stone patch, so the area holds a mix the check has
        // to tell apart block by block.
        dirt.forEach(pos -> helper.setBlock(pos, Blocks.DIRT));
        ProgramBlock stoneOnly = ProgramTestKit.wrap(
            ProgramTestKit.checked(helper, BlockKind.IF, Check.BLOCK_IS)
                .withFilter(new ItemStack(Items.STONE)),
            ProgramBlock.of(BlockKind.BREAK));
        ProgramTestKit.program(helper,
            area(helper, patch.getFirst(), patch.getLast(), stoneOnly),
            GolemTestKit.block(helper, BlockKind.WAIT, 60));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        helper.succeedWhen(() -> {
            helper.assertTrue(patch.stream()
                    .filter(pos -> !dirt.contains(pos))
                    .allMatch(pos -> helper.getBlockState(pos).isAir()),
                "every stone of the area is broken");
            helper.assertTrue(dirt.stream().allMatch(pos -> helper.getBlockState(pos).is(Blocks.DIRT)),
                "the check leaves the dirt alone");
            // Five cobblestone are the stones left once four of the nine are dirt; any dirt in the
            // load would mean the check read a block other than the current one.
            helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 5
                    && GolemTestKit.carried(golem, Items.DIRT) == 0,
                "only cobblestone lands in the load");
        });
    }

    /**
     * The area scan looks over a limited number of blocks per tick, so a large
     * area with a single stone in its far corner is looked over quickly and the
     * golem sets off for that stone soon after it is bound.
     */
    @GameTest(template = "geode_room", timeoutTicks = 1600)
    public static void aBigEmptyAreaIsLookedOverInAboutASecond(GameTestHelper helper) {
        // The floor is at y 0 while the area starts at y 1, so the golem can walk to the far
        // corner and the floor itself is never broken.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
            }
        }
        ClayGolemEntity golem = ProgramTestKit.worker(helper, new ItemStack(Items.IRON_PICKAXE));
        // One stone in the far corner; the rest of the area is empty.
        BlockPos stone = new BlockPos(31, 1, 31);
        helper.setBlock(stone, Blocks.STONE);
        // A 32 by 16 by 32 area, 16384 blocks to look over.
        ProgramTestKit.program(helper,
            area(helper, new BlockPos(0, 1, 0), new BlockPos(31, 16, 31), ProgramBlock.of(BlockKind.BREAK)));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        // Ticks to scan the whole area plus 20 of slack; with 1024 per tick that is 16384 / 1024 +
        // 20 = 36. Integer division rounds down, and a setting of 0 would throw.
        int quick = 16384 / Config.PROGRAM_AREA_SCAN_PER_TICK.getAsInt() + 20;
        Vec3 spawn = golem.position();
        // -1 stands for not yet left; after that it holds the first tick the golem is more than
        // one block from where it spawned.
        long[] left = {-1};
        helper.onEachTick(() -> {
            if (left[0] < 0 && golem.position().distanceTo(spawn) > 1.0) {
                left[0] = helper.getTick();
            }
        });
        helper.succeedWhen(() -> {
            // The lower bound also fails a golem that never moved at all.
            helper.assertTrue(left[0] >= 0 && left[0] <= quick,
                "the golem should set off for the far stone within " + quick + " ticks, left at " + left[0]);
            helper.assertBlockNotPresent(Blocks.STONE, stone);
            helper.assertTrue(GolemTestKit.carried(golem, Items.COBBLESTONE) == 1, "the far stone ends up in the load");
        });
    }

}
