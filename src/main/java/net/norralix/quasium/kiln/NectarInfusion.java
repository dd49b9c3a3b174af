package net.norralix.quasium.kiln;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.norralix.quasium.magic.NoteType;

/** Nectar-infused hoes harvest and replant the mature crops in a 3x3 patch around the clicked crop with one click. */
@EventBusSubscriber(modid = "quasium")
public final class NectarInfusion {

    private NectarInfusion() {}

    @SubscribeEvent
    public static void onUseHoe(PlayerInteractEvent.RightClickBlock event) {
        ItemStack hoe = event.getItemStack();
        Level level = event.getLevel();
        if (!hoe.is(ItemTags.HOES)
                || NoteInfusion.of(hoe) != NoteType.NECTAR
                || !event.getEntity().mayBuild()
                || !grown(level.getBlockState(event.getPos()))) {
            return;
        }

        // The client only reports success. Harvesting and durability loss happen on the server.
        if (level instanceof ServerLevel server) {
            for (BlockPos pos : BlockPos.betweenClosed(
                    event.getPos().offset(-1, 0, -1), event.getPos().offset(1, 0, 1))) {
                // betweenClosed reuses one mutable position, so each one is copied before use.
                harvest(server, pos.immutable(), event.getEntity(), hoe);
            }
            // Each click costs one durability, however many of the nine crops were harvested.
            hoe.hurtAndBreak(1, event.getEntity(), LivingEntity.getSlotForHand(event.getHand()));
        }
        // Cancelling stops the hoe's normal right-click use on the clicked block.
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
        event.setCanceled(true);
    }

    private static boolean grown(BlockState state) {
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    /** Drops the crop's loot minus one seed used to replant it; leaves air when no seed dropped. */
    private static void harvest(ServerLevel level, BlockPos pos, Player player, ItemStack hoe) {
        BlockState state = level.getBlockState(pos);
        // Each neighbour is checked again, so only mature crops in the patch are touched.
        if (!grown(state)) {
            return;
        }
        // Drops are computed from the mature state before the block is replaced.
        List<ItemStack> drops = Block.getDrops(state, level, pos, null, player, hoe);
        boolean replanted = takeSeed(drops, state);
        level.levelEvent(2001, pos, Block.getId(state)); // break particles plus the block's sound
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, replanted ? ((CropBlock) state.getBlock()).getStateForAge(0) : Blocks.AIR.defaultBlockState(), 3);
        drops.forEach(drop -> Block.popResource(level, pos, drop));
    }

    /** Consumes one seed item from the drops so it can replant; false when the crop's seed does not drop. */
    private static boolean takeSeed(List<ItemStack> drops, BlockState crop) {
        for (ItemStack drop : drops) {
            // The seed is the item whose block is the crop itself.
            if (drop.is(crop.getBlock().asItem())) {
                drop.shrink(1);
                return true;
            }
        }
        return false;
    }
}
