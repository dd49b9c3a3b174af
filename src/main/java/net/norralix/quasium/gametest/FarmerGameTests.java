/*
 * Game tests checking that the vanilla farmer behaviors `HarvestFarmland` and `UseBonemeal` act on
 * wheat but leave the mod's tobacco crop alone. Each test plants tobacco and wheat on farmland
 * five blocks apart and spawns a farmer villager without free will on each crop. It then calls the
 * behavior's `tryStart` directly with the level's game time. Where the behavior starts, a single
 * `tickOrStop` performs the action, after which the tobacco block is asserted unchanged. Each
 * farmer is given the farmland under its own crop as its only secondary job site.
 */
package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.behavior.HarvestFarmland;
import net.minecraft.world.entity.ai.behavior.UseBonemeal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class FarmerGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * The two crops sit five blocks apart along x, each with its own farmer.
     */
    private static final BlockPos TOBACCO = new BlockPos(1, 1, 1);
    private static final BlockPos WHEAT = new BlockPos(6, 1, 1);

    private FarmerGameTests() {}

    @GameTest(template = TEMPLATE)
    public static void farmerHarvestsWheatButLeavesRipeTobacco(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The tobacco block is cast to `CropBlock` for its age methods; the cast throws if the
        // registered block is not a `CropBlock`.
        var tobacco = (CropBlock) ModBlocks.TOBACCO_CROP.get();
        plant(helper, TOBACCO, tobacco.getStateForAge(tobacco.getMaxAge()));
        plant(helper, WHEAT, ((CropBlock) Blocks.WHEAT).getStateForAge(((CropBlock) Blocks.WHEAT).getMaxAge()));

        // One harvest behavior instance is tried on the tobacco farmer first, where it must refuse
        // to start, and is then reused for the wheat farmer.
        var harvest = new HarvestFarmland();
        helper.assertFalse(harvest.tryStart(level, farmer(helper, TOBACCO), level.getGameTime()),
                "a farmer standing in ripe tobacco went to harvest it");

        var wheatFarmer = farmer(helper, WHEAT);
        helper.assertTrue(harvest.tryStart(level, wheatFarmer, level.getGameTime()),
                "a farmer standing in ripe wheat did not go to harvest it");
        // A single tick of the started behavior is expected to break the ripe wheat.
        harvest.tickOrStop(level, wheatFarmer, level.getGameTime());
        helper.assertBlockNotPresent(Blocks.WHEAT, WHEAT);
        // The tobacco must still be tobacco and still at its maximum age, so the harvest did not
        // touch it.
        helper.assertBlockState(TOBACCO, state -> state.is(tobacco) && tobacco.isMaxAge(state),
                () -> "the ripe tobacco is gone or changed");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void farmerFeedsWheatButNotGrowingTobacco(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var tobacco = (CropBlock) ModBlocks.TOBACCO_CROP.get();
        // Both crops start at age 0; the vanilla wheat default state is age 0, so any later growth
        // comes from the farmer's bone meal.
        plant(helper, TOBACCO, tobacco.getStateForAge(0));
        plant(helper, WHEAT, Blocks.WHEAT.defaultBlockState());

        helper.assertFalse(
                new UseBonemeal().tryStart(level, withBoneMeal(farmer(helper, TOBACCO)), level.getGameTime()),
                "a farmer with bone meal went to feed growing tobacco");

        var wheatFarmer = withBoneMeal(farmer(helper, WHEAT));
        var feed = new UseBonemeal();
        helper.assertTrue(feed.tryStart(level, wheatFarmer, level.getGameTime()),
                "a farmer with bone meal ignored growing wheat");
        feed.tickOrStop(level, wheatFarmer, level.getGameTime());
        // Growth is checked as any age above 0, since bone meal can raise a crop by a varying
        // number of stages.
        helper.assertTrue(((CropBlock) Blocks.WHEAT).getAge(helper.getBlockState(WHEAT)) > 0,
                "bone meal from the farmer did not grow the wheat");
        helper.assertBlockState(TOBACCO, state -> state.is(tobacco) && tobacco.getAge(state) == 0,
                () -> "the farmer grew the tobacco");
        helper.succeed();
    }


    /**
     * The farmland goes in first, so the crop is placed onto soil it can stand on.
     */
    private static void plant(GameTestHelper helper, BlockPos crop, BlockState state) {
        helper.setBlock(crop.below(), Blocks.FARMLAND);
        helper.setBlock(crop, state);
    }

    /**
     * `spawnWithNoFreeWill` keeps the villager's own AI from moving it, so only the behavior calls
     * in the test act. The job-site memory needs a world position, which is why the farmland
     * position is converted with `absolutePos` and paired with the level's dimension.
     */
    private static Villager farmer(GameTestHelper helper, BlockPos crop) {
        var villager = helper.spawnWithNoFreeWill(EntityType.VILLAGER, crop);
        villager.setVillagerData(villager.getVillagerData()
                .setProfession(VillagerProfession.FARMER));
        villager.getBrain().setMemory(MemoryModuleType.SECONDARY_JOB_SITE, List.of(
                GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(crop.below()))));
        return villager;
    }

    /**
     * Four bone meal are added so the behavior has some to use. `tickCount` is set back to 0 so
     * the start check runs against a known tick count rather than how long the villager has lived.
     */
    private static Villager withBoneMeal(Villager villager) {
        villager.getInventory().addItem(new ItemStack(Items.BONE_MEAL, 4));
        villager.tickCount = 0;
        return villager;
    }
}
