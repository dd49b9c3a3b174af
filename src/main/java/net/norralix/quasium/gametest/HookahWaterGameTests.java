/*
 * One GameTest empties a water bucket onto two kinds of hookah, one after the other, and checks
 * that each block is still there afterwards.
 */
package net.norralix.quasium.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class HookahWaterGameTests {
    private HookahWaterGameTests() {
    }

    @GameTest(template = "empty")
    public static void bucketWaterDoesNotWashHookahsAway(GameTestHelper helper) {
        BlockPos pos = new BlockPos(4, 1, 4);
        // The cast holds because the vanilla water bucket item is a BucketItem.
        BucketItem bucket = (BucketItem) Items.WATER_BUCKET;
        // The same position is reused; setBlock replaces the previous hookah, and any water left
        // there, before each check.
        for (Block hookah : new Block[]{ModBlocks.HOOKAH_BLOCK.get(), ModBlocks.MODULAR_HOOKAH_WHITE.get()}) {
            helper.setBlock(pos, hookah);
            // Both the player and the hit result are passed as null; emptyContents works in world
            // coordinates, so the relative position goes through absolutePos.
            bucket.emptyContents(null, helper.getLevel(), helper.absolutePos(pos), null, new ItemStack(Items.WATER_BUCKET));
            // Fails if the water replaced the hookah block.
            helper.assertBlockPresent(hookah, pos);
        }
        helper.succeed();
    }
}
