package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.FermentationBarrelBlockEntity;
import net.norralix.quasium.block.entity.SoakingBowlBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;
import net.norralix.quasium.item.ModItems;

/**
 * The whole curing loop through the curing blocks: a drying shelf,
 * a fermentation barrel, and a soaking bowl, one leaf going through
 * each and coming out a self-mix.
 *
 * <p>The test reads the barrel's fermentation time from the entity
 * instead of counting ticks.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemCuringGameTests {
    private static final String TEMPLATE = "empty";

    /**
     * The zone mark sits in the middle of the floor. Each curing block has its own corner, and the
     * fill mark and chest share the fourth corner.
     */
    private static final BlockPos ZONE = new BlockPos(4, 1, 4);
    /** Each curing block gets its own corner, so nothing is in the way of anything. */
    private static final BlockPos SHELF = new BlockPos(1, 1, 1);
    private static final BlockPos BARREL = new BlockPos(7, 1, 1);
    private static final BlockPos BOWL = new BlockPos(1, 1, 7);
    private static final BlockPos FILL = new BlockPos(7, 1, 7);
    private static final BlockPos CHEST = new BlockPos(8, 1, 7);

    private GolemCuringGameTests() {}

    /**
     * A leaf at drying stage one with its drying progress almost
     * full.
     */
    private static ItemStack almostDryLeaf() {
        ItemStack leaf = new ItemStack(ModItems.DIKAR_LEAVES.get());
        leaf.set(ModDataComponents.DRYING_STAGE.get(), 1);
        leaf.set(ModDataComponents.DRYING_PROGRESS.get(), 99);
        return leaf;
    }

    private static void curingBlocks(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        helper.setBlock(SHELF, ModBlocks.DRYING_SHELF.get());
        helper.setBlock(BARREL, ModBlocks.FERMENTATION_BARREL.get());
        helper.setBlock(BOWL, ModBlocks.SOAKING_BOWL.get());
    }

    /**
     * Every game tick, moves a fermenting barrel to twenty ticks
     * short of done and stirs a soaking bowl, so the waits at the
     * barrel and the bowl are never the slowest part of the loop.
     */
    private static void hurry(GameTestHelper helper) {
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        helper.onEachTick(() -> {
            FermentationBarrelBlockEntity barrel = (FermentationBarrelBlockEntity) helper.getBlockEntity(BARREL);
            // The barrel is left twenty ticks short so that it still finishes through its own
            // tick. For example, a total time of 600 moves progress to 580.
            int fermented = barrel.getFermentationTotalTime() - 20;
            // This only ever moves progress forward. Without the `<` check, a barrel already past
            // the mark would be set back every tick and never finish.
            if (barrel.isFermenting() && barrel.getFermentationProgress() < fermented) {
                // Progress changes through a save and load round trip. The key must match the
                // entity's saved name; if it does not, the put is ignored and the barrel runs its
                // full time.
                CompoundTag state = barrel.saveWithoutMetadata(registries);
                state.putInt("fermentationProgress", fermented);
                barrel.loadWithComponents(state, registries);
            }
            SoakingBowlBlockEntity bowl = (SoakingBowlBlockEntity) helper.getBlockEntity(BOWL);
            // The bowl is only stirred while it is soaking, so an empty or finished bowl is left
            // alone.
            if (bowl.isSoaking()) bowl.stir();
        });
    }

    private static IItemHandler automation(GameTestHelper helper, BlockPos pos) {
        // This reads the block's item handler as seen from above, the way a hopper or pipe would
        // offer items.
        return helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(pos), Direction.UP);
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 1600)
    public static void tobaccoHandTakesALeafThroughShelfBarrelAndBowl(GameTestHelper helper) {
        curingBlocks(helper);
        helper.setBlock(ZONE, MarkBlocks.ZONE_MARK.get());
        // The fill mark is set beside the chest that holds the molasses bottle.
        helper.setBlock(FILL, MarkBlocks.FILL_MARK.get());
        helper.setBlock(CHEST, Blocks.CHEST);

        ChestBlockEntity chest = helper.getBlockEntity(CHEST);
        chest.setItem(0, new ItemStack(ModItems.MOLASSES_BOTTLE.get()));

        // A leaf that is almost dry, so the test is the loop and not
        // the waiting for a leaf to dry.
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(4, 1, 6));
        golem.cargo().insertItem(0, almostDryLeaf(), false);
        GolemTestKit.bind(helper, golem, ZONE, FILL);
        hurry(helper);

        helper.succeedWhen(() -> {
            // The finished mix may be in the chest or in the golem's
            // hands, depending on which pass it happens in.
            int mixed = chest.countItem(ModItems.SELF_MIXED_TOBACCO.get())
                + GolemTestKit.carried(golem, ModItems.SELF_MIXED_TOBACCO.get());
            // Exactly one self-mix is expected, since there is one leaf. More than one means an
            // item was copied somewhere in the loop.
            helper.assertTrue(mixed == 1, "the golem should end up with one self-mix, journal " + ProgramTestKit.keys(golem));
            // Every step is in the journal.
            helper.assertTrue(ProgramTestKit.keys(golem).containsAll(List.of(
                "quasium.golem.log.shelved",
                "quasium.golem.log.took_dried",
                "quasium.golem.log.barrel_started",
                "quasium.golem.log.took_fermented",
                "quasium.golem.log.took_for_bowl",
                "quasium.golem.log.poured_bowl",
                "quasium.golem.log.bowl_started",
                "quasium.golem.log.took_mixed")), "every step goes to the journal, got " + ProgramTestKit.keys(golem));
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 1600)
    public static void aProgramRunsTheShelfBarrelAndBowl(GameTestHelper helper) {
        curingBlocks(helper);
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(4, 1, 4));
        golem.cargo().insertItem(0, almostDryLeaf(), false);
        // The golem carries the bowl's molasses itself here, since this test has no chest or fill
        // mark.
        golem.cargo().insertItem(1, new ItemStack(ModItems.MOLASSES_BOTTLE.get()), false);

        ProgramTableBlockEntity table = ProgramTestKit.table(helper);
        // Each TAKE follows a PUT at the same block, so the leaf moves shelf, barrel, bowl in that
        // order. Reordering these would take from a block before anything is in it.
        GolemTestKit.appendBlock(helper, table, BlockKind.PUT, 0, SHELF);
        GolemTestKit.appendBlock(helper, table, BlockKind.TAKE, 0, SHELF);
        GolemTestKit.appendBlock(helper, table, BlockKind.PUT, 0, BARREL);
        GolemTestKit.appendBlock(helper, table, BlockKind.TAKE, 0, BARREL);
        GolemTestKit.appendBlock(helper, table, BlockKind.PUT, 0, BOWL);
        GolemTestKit.appendBlock(helper, table, BlockKind.TAKE, 0, BOWL);
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        hurry(helper);

        helper.succeedWhen(() -> {
            helper.assertTrue(GolemTestKit.carried(golem, ModItems.SELF_MIXED_TOBACCO.get()) == 1,
                "the program should bring back a self-mix, journal " + ProgramTestKit.keys(golem));
            // The bowl gives back the emptied molasses bottle, which the golem keeps.
            helper.assertTrue(GolemTestKit.carried(golem, Items.GLASS_BOTTLE) == 1, "and the empty molasses bottle");
        });
    }

    /**
     * Automation takes into each curing block only what it can use
     * and gives out only what is done; a spoiled leaf does not go
     * into the bowl.
     */
    @GameTest(template = TEMPLATE)
    public static void curingBlocksGiveOutOnlyWhatIsDone(GameTestHelper helper) {
        curingBlocks(helper);
        IItemHandler shelf = automation(helper, SHELF);
        IItemHandler barrel = automation(helper, BARREL);
        IItemHandler bowl = automation(helper, BOWL);

        ItemStack fresh = new ItemStack(ModItems.DIKAR_LEAVES.get(), 2);
        // Two leaves are offered and one comes back: a shelf holds one leaf. The handler returns
        // the remainder and leaves `fresh` at two for the next check.
        helper.assertTrue(shelf.insertItem(0, fresh, false).getCount() == 1, "a shelf takes one fresh leaf");
        helper.assertTrue(shelf.extractItem(0, 1, true).isEmpty(), "and gives nothing back until it dries");

        // This is simulated, so nothing changes. A remainder of two means not one leaf was taken.
        helper.assertTrue(barrel.insertItem(0, fresh, true).getCount() == 2, "a barrel takes no fresh leaves");

        ItemStack spoiled = new ItemStack(ModItems.DIKAR_LEAVES.get());
        spoiled.set(ModDataComponents.FERMENTED.get(), false);
        spoiled.set(ModDataComponents.SPOILED.get(), true);
        // Slot 2 is where the bowl takes its input, as the bottle checks below show.
        helper.assertTrue(bowl.insertItem(2, spoiled, true).getCount() == 1, "a bowl takes no spoiled leaves");

        ItemStack molasses = new ItemStack(ModItems.MOLASSES_BOTTLE.get(), 2);
        helper.assertTrue(bowl.insertItem(2, molasses, false).getCount() == 1, "a bowl takes one bottle");
        // The same two bottles are offered again and both come back, so the bowl holds one bottle
        // per mix.
        helper.assertTrue(bowl.insertItem(2, molasses, false).getCount() == 2, "and only one bottle a mix");
        helper.assertTrue(bowl.extractItem(1, 1, false).is(Items.GLASS_BOTTLE), "the empty bottle comes back out");
        helper.succeed();
    }
}
