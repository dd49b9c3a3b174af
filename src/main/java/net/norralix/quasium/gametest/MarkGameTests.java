/*
 * Game tests for mark blocks and the SmokeMarks lookup. Marks placed on stone supports are found
 * by type within a radius, with the nearest first. A mark set to air must leave the results, and a
 * mark whose support is broken must be gone two ticks later. The lookup takes absolute positions,
 * so test-relative positions go through absolutePos first.
 */
package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.MarkType;
import net.norralix.quasium.golem.SmokeMarks;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class MarkGameTests {

    /**
     * With PrefixGameTestTemplate(false), the structure is looked up by this bare name rather than
     * one prefixed with the class name.
     */
    private static final String TEMPLATE = "empty";

    private MarkGameTests() {
    }

    /** Index hygiene: lookups see sources and forget them on removal. */
    @GameTest(template = TEMPLATE)
    public static void marksAreIndexedByChunk(GameTestHelper helper) {
        for (int x = 1; x <= 5; x += 2)
            helper.setBlock(new BlockPos(x, 0, 2), Blocks.STONE);
        helper.setBlock(new BlockPos(1, 1, 2), MarkBlocks.HARVEST_MARK.get());
        helper.setBlock(new BlockPos(3, 1, 2), MarkBlocks.HEAT_MARK.get());
        helper.setBlock(new BlockPos(5, 1, 2), MarkBlocks.HARVEST_MARK.get());

        // From x 0, the harvest mark at x 1 is 1 block away and the one at x 5 is 5 away, so the x
        // 1 mark must lead the list; both lie inside radius 8.
        BlockPos center = helper.absolutePos(new BlockPos(0, 1, 2));
        List<BlockPos> harvest = SmokeMarks.near(helper.getLevel(), center, 8, MarkType.HARVEST);
        helper.assertTrue(harvest.size() == 2,
                "expected 2 harvest marks, found " + harvest.size());
        helper.assertTrue(harvest.get(0).equals(helper.absolutePos(new BlockPos(1, 1, 2))),
                "nearest harvest mark should come first");
        helper.assertTrue(SmokeMarks.near(helper.getLevel(), center, 8, MarkType.HEAT).size() == 1,
                "expected 1 heat mark");

        // Removal must drop the source.
        helper.setBlock(new BlockPos(1, 1, 2), Blocks.AIR);
        helper.assertTrue(SmokeMarks.near(helper.getLevel(), center, 8, MarkType.HARVEST).size() == 1,
                "removed mark stayed indexed");

        // Breaking the support block removes the mark.
        helper.setBlock(new BlockPos(5, 0, 2), Blocks.AIR);
        helper.runAfterDelay(2L, () -> {
            helper.assertBlockNotPresent(MarkBlocks.HARVEST_MARK.get(), new BlockPos(5, 1, 2));
            helper.succeed();
        });
    }
}
