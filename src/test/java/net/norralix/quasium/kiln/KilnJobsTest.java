package net.norralix.quasium.kiln;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;

import org.junit.jupiter.api.Test;

class KilnJobsTest {

    /** Job 67: a sword and an ember bottle loaded through the kiln's item handler come out as an ember-infused sword. */
    @Test
    void kilnInfusesToolWithNote() {
        BlockPos pos = Kit.spot();
        Kit.place(pos, KilnBlocks.SMOKE_KILN.get());
        IItemHandler hopper = Kit.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertNotNull(hopper);
        int ml = Config.KILN_ML_PER_ITEM.getAsInt();
        assertTrue(hopper.insertItem(0, new ItemStack(Items.IRON_SWORD), false).isEmpty());
        assertTrue(hopper.insertItem(4, EssenceBottleItem.of(NoteType.EMBER.id(), ml + 5), false).isEmpty());
        assertTrue(hopper.extractItem(0, 1, true).isEmpty());
        for (int i = 0; i < 400 && NoteInfusion.of(hopper.getStackInSlot(0)) != NoteType.EMBER; i++) {
            Kit.tick(1);
        }
        assertEquals(NoteType.EMBER, NoteInfusion.of(hopper.getStackInSlot(0)));
        assertEquals(5, EssenceBottleItem.amountOf(hopper.getStackInSlot(4)));
        assertTrue(!hopper.extractItem(0, 1, true).isEmpty());
    }

    /** Job 68: a nectar-infused hoe used on a ripe crop harvests and replants the ripe 3x3 around it, sparing the young. */
    @Test
    void nectarHoeHarvestsThreeByThree() {
        BlockPos centre = Kit.spot();
        ServerPlayer farmer = Kit.player(centre.south(3));
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, -1, -1), centre.offset(1, -1, 1))) {
            Kit.place(pos, Blocks.FARMLAND);
            Kit.level().setBlockAndUpdate(pos.above(), ((CropBlock) Blocks.CARROTS).getStateForAge(7));
        }
        BlockPos young = centre.offset(1, 0, 1);
        Kit.level().setBlockAndUpdate(young, ((CropBlock) Blocks.CARROTS).getStateForAge(3));
        Kit.use(farmer, centre, NoteInfusion.infused(new ItemStack(Items.IRON_HOE), NoteType.NECTAR));
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, 0, -1), centre.offset(1, 0, 1))) {
            assertEquals(pos.equals(young) ? 3 : 0, (int) Kit.level().getBlockState(pos).getValue(CropBlock.AGE), pos.toString());
        }
    }
}
