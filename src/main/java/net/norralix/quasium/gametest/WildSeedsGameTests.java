/*
 * Game test checking that dikar seeds dropped by short grass are wild-quality. It rolls the grass
 * loot 600 times, keeps only dikar seeds, and requires at least one drop. Every strength, yield
 * and quality star must lie from 1 to 3, and some stat must fall below 3. Both outcomes rest on
 * random rolls, so the number of loot rolls controls how reliably the checks hold.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class WildSeedsGameTests {
    private static final String TEMPLATE = "empty";

    /**
     * More rolls make it more likely that at least one seed drops and that some stat rolls under
     * the cap.
     */
    private static final int GRASS_BREAKS = 600;
    private static final int WILD_CAP = 3;

    private WildSeedsGameTests() {
    }

    /**
     * Breaking short grass should yield dikar seeds now and then, and a seed
     * from grass should never be above 3 stars.
     */
    @GameTest(template = TEMPLATE)
    public static void seedsFromGrassNeverExceedThreeStars(GameTestHelper helper) {
        BlockPos grass = helper.absolutePos(new BlockPos(4, 1, 4));
        List<ItemStack> seeds = new ArrayList<>();
        // Each pass is one independent roll of the grass loot at the same position, with no block
        // entity, collecting any dikar seeds.
        for (int i = 0; i < GRASS_BREAKS; i++) {
            // Roll the grass loot without a block entity
            Block.getDrops(Blocks.SHORT_GRASS.defaultBlockState(), helper.getLevel(), grass, null)
                    .stream()
                    .filter(stack -> stack.is(ModItems.DIKAR_SEEDS.get()))
                    .forEach(seeds::add);
        }

        helper.assertFalse(seeds.isEmpty(), "grass should drop dikar seeds now and then");
        boolean belowThree = false;
        for (ItemStack seed : seeds) {
            List<Integer> stats = List.of(
                    stars(seed, ModDataComponents.TOBACCO_STRENGTH_STARS.get()),
                    stars(seed, ModDataComponents.TOBACCO_YIELD_STARS.get()),
                    stars(seed, ModDataComponents.TOBACCO_QUALITY_STARS.get())
            );
            // The lower bound of 1 also fails seeds missing a star component, since `stars` reads
            // those as 0.
            helper.assertTrue(stats.stream().allMatch(star -> star >= 1 && star <= WILD_CAP),
                    "a grass seed rolled " + stats);
            // This stays false only if every stat of every seed is exactly 3.
            belowThree |= stats.stream().anyMatch(star -> star < WILD_CAP);
        }
        // Some stat must also roll below the cap
        helper.assertTrue(belowThree, "out of " + seeds.size()
                + " grass seeds every stat was " + WILD_CAP + " stars");
        helper.succeed();
    }

    /**
     * Reads one star component and returns 0 when it is absent, so the range check above rejects
     * the seed.
     */
    private static int stars(ItemStack seed, DataComponentType<Integer> component) {
        Integer stars = seed.get(component);
        return stars == null ? 0 : stars;
    }
}
