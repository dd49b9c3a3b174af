package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.CalloudGolemEntity;
import net.norralix.quasium.golem.CalloudGolems;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemFeederBlockEntity;
import net.norralix.quasium.golem.MarkBlocks;

/**
 * The golem feeder: a hungry golem walks to it and eats its mood
 * meter up. Two golems take turns at one feeder, the terrain does
 * not wall a golem off, and placing a feeder is not placing a smoke
 * mark.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemFeederGameTests {
    private static final String TEMPLATE = "empty";

    /** The mood meter a hungry golem starts at. */
    private static final float HUNGRY = 10f;

    /** The meter a golem eats up to: three quarters. */
    private static final float FED = 75f;

    private GolemFeederGameTests() {}

    private static GolemFeederBlockEntity feeder(GameTestHelper helper, BlockPos pos, int apples) {
        helper.setBlock(pos, MarkBlocks.GOLEM_FEEDER.get());
        GolemFeederBlockEntity feeder = helper.getBlockEntity(pos);
        feeder.food().insertItem(0, new ItemStack(Items.APPLE, apples), false);
        return feeder;
    }

    private static ClayGolemEntity hungryClay(GameTestHelper helper, BlockPos at, BlockPos feeder) {
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), at);
        GolemTestKit.bind(helper, golem, feeder);
        // The mood is set after binding, so binding cannot change the starting meter.
        golem.setMood(1, HUNGRY);
        return golem;
    }

    /** The whole point of the feeder: walk to it, eat, get up. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void hungryGolemWalksToItsFeederAndEats(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos at = new BlockPos(7, 1, 7);
        GolemFeederBlockEntity feeder = feeder(helper, at, 5);
        ClayGolemEntity golem = hungryClay(helper, new BlockPos(1, 1, 1), at);

        helper.succeedWhen(() -> {
            helper.assertTrue(golem.mood().meter() >= FED, "the golem should eat to three quarters, meter " + golem.mood().meter());
            // Five apples go in and two are left, so three are eaten. Two apples from 10 are not
            // enough to reach 75, and three are.
            helper.assertTrue(feeder.food().getStackInSlot(0).getCount() == 2,
                "three apples take it from 10 past 75, left " + feeder.food().getStackInSlot(0).getCount());
            helper.assertTrue(feeder.eater() == null, "a fed golem gets up from the feeder");
        });
    }

    /**
     * Two golems, one feeder. They take turns: the first to arrive
     * eats in one sitting while the other waits.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void twoGolemsTakeTurnsAtOneFeeder(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos at = new BlockPos(4, 1, 7);
        // Six apples are three each, which is what one golem eats from 10 in the first test.
        GolemFeederBlockEntity feeder = feeder(helper, at, 6);
        ClayGolemEntity clay = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(1, 1, 1));
        CalloudGolemEntity calloud = helper.spawn(CalloudGolems.CALLOUD_GOLEM.get(), new BlockPos(7, 1, 1));
        // The keeper returned by binding the clay golem also interacts with the calloud golem and
        // clicks the same feeder, so both golems share it.
        ServerPlayer keeper = GolemTestKit.bind(helper, clay, at);
        keeper.interactOn(calloud, InteractionHand.MAIN_HAND);
        GolemTestKit.click(helper, keeper, at, false);
        clay.setMood(1, HUNGRY);
        calloud.setMood(1, HUNGRY);

        // Who eats, in the order they take it, sampled every tick.
        List<UUID> turns = new ArrayList<>();
        helper.onEachTick(() -> {
            UUID eater = feeder.eater();
            // An eater is only recorded when it differs from the last one. A golem that gets up
            // and sits back down with no one between counts as one turn, so two turns means
            // exactly one handover.
            if (eater != null && (turns.isEmpty() || !turns.get(turns.size() - 1).equals(eater))) {
                turns.add(eater);
            }
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(clay.mood().meter() >= FED && calloud.mood().meter() >= FED,
                "both golems should eat their fill, clay " + clay.mood().meter() + ", calloud " + calloud.mood().meter());
            helper.assertTrue(turns.size() == 2,
                "each golem eats in one sitting while the other waits, turns " + turns.size());
            helper.assertTrue(feeder.isEmpty(), "six apples feed two golems from 10");
            // The calloud golem is removed once the test passes.
            calloud.discard();
        });
    }

    /**
     * A harvesting golem walks around an irrigation channel to reach
     * wheat past it, never stepping into the water.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void golemWalksAroundIrrigationToReachACrop(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        // Irrigation at column x=4: wet farmland, water, wet farmland.
        BlockState wet = Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, FarmBlock.MAX_MOISTURE);
        for (int z = 1; z <= 7; z++) {
            helper.setBlock(new BlockPos(3, 0, z), wet);
            // The channel covers z=1..7 and replaces the floor there. Only the rows z=0 and z=8
            // cross it on dry ground.
            helper.setBlock(new BlockPos(4, 0, z), Blocks.WATER);
            helper.setBlock(new BlockPos(5, 0, z), wet);
        }

        // Ripe wheat across the water, on the far bank.
        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        BlockPos crop = new BlockPos(7, 1, 4);
        // Wheat needs farmland under it to stay placed.
        helper.setBlock(crop.below(), wet);
        helper.setBlock(crop, wheat.getStateForAge(wheat.getMaxAge()));
        BlockPos mark = new BlockPos(7, 1, 7);
        helper.setBlock(mark, MarkBlocks.HARVEST_MARK.get());

        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(1, 1, 4));
        GolemTestKit.bind(helper, golem, mark);

        // The golem may stand on the farmland, never in the channel.
        helper.onEachTick(() -> helper.assertFalse(golem.isInWater(), "the golem stepped into the irrigation channel"));
        helper.succeedWhen(() -> helper.assertTrue(carriesWheat(golem), "the golem never reached the wheat"));
    }

    /**
     * The golem reaches food that is not at ground level: it climbs
     * a slab, stone blocks and a stair up to a feeder on a platform.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void golemClimbsSlabsAndStairsToItsFeeder(GameTestHelper helper) {
        GolemTestKit.floor(helper);

        // A two-high stone platform over x=6..8.
        for (int x = 6; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
                // The platform is two blocks high, so its top surface is y=3, where the feeder
                // stands.
                helper.setBlock(new BlockPos(x, 2, z), Blocks.STONE);
            }
        }

        // The approach: a slab stepping up to stone blocks...
        helper.setBlock(new BlockPos(3, 1, 4), Blocks.SMOOTH_STONE_SLAB);
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.STONE);
        helper.setBlock(new BlockPos(5, 1, 4), Blocks.STONE);
        // ...then an east-facing stair to the top of the platform.
        helper.setBlock(new BlockPos(5, 2, 4), Blocks.STONE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST));

        // The feeder up on the platform.
        BlockPos at = new BlockPos(7, 3, 4);
        // Three apples are exactly enough to take a golem from 10 to 75.
        feeder(helper, at, 3);
        ClayGolemEntity golem = hungryClay(helper, new BlockPos(1, 1, 4), at);

        // This is the feeder's own block height, so a golem standing on the platform top has its
        // feet at or above it.
        double top = helper.absolutePos(at).getY();
        helper.succeedWhen(() -> {
            helper.assertTrue(golem.getY() >= top, "the golem should stand on the platform, y " + golem.getY());
            helper.assertTrue(golem.mood().meter() >= FED, "and eat up there, meter " + golem.mood().meter());
        });
    }

    /** Placing a golem feeder does not earn the smoke mark advancement; placing a harvest mark does. */
    @GameTest(template = TEMPLATE)
    public static void placingAFeederIsNotPlacingASmokeMark(GameTestHelper helper) {
        // A real player is used, since advancements are only tracked for real players.
        ServerPlayer builder = AdvancementTestKit.realPlayer(helper, "feeder-builder");
        BlockPos at = new BlockPos(2, 1, 2);
        helper.setBlock(at, MarkBlocks.GOLEM_FEEDER.get());
        MarkBlocks.GOLEM_FEEDER.get().setPlacedBy(helper.getLevel(), helper.absolutePos(at), helper.getBlockState(at), builder,
            ItemStack.EMPTY);
        helper.assertFalse(AdvancementTestKit.earned(builder, "smokecraft/mark_place"), "a golem feeder is not a smoke mark");

        BlockPos mark = new BlockPos(5, 1, 5);
        helper.setBlock(mark, MarkBlocks.HARVEST_MARK.get());
        MarkBlocks.HARVEST_MARK.get().setPlacedBy(helper.getLevel(),
            helper.absolutePos(mark), helper.getBlockState(mark), builder, ItemStack.EMPTY);
        helper.assertTrue(AdvancementTestKit.earned(builder, "smokecraft/mark_place"), "a harvest mark is");
        helper.succeed();
    }

    private static boolean carriesWheat(ClayGolemEntity golem) {
        for (int slot = 0; slot < golem.cargo().getSlots(); slot++) {
            if (golem.cargo().getStackInSlot(slot).is(Items.WHEAT)) return true;
        }
        return false;
    }
}
