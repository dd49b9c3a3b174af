/*
 * Defines the smoke sorter block: using a held item on it pours essence into its
 * SmokeSorterBlockEntity through BottlePouring and sorter::fill. Unlike the fan and cannon, it
 * checks no essence type before pouring, so any type fill accepts can go in. The block has no
 * ticker and no state properties of its own.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A note sink that burns essence from its tank; a held essence bottle tops it up.
 */
public class SmokeSorterBlock extends BaseEntityBlock {
    public static final MapCodec<SmokeSorterBlock> CODEC = simpleCodec(SmokeSorterBlock::new);

    public SmokeSorterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Without a sorter entity at this position, the click falls back to the normal block
        // interaction.
        if (!(level.getBlockEntity(pos) instanceof SmokeSorterBlockEntity sorter)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client cannot know whether the pour will succeed, so it predicts success for the
        // swing and leaves the decision to the server.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // A positive amount poured consumes the click. Zero, for example with an empty hand, a
        // non-essence item or a full tank, passes it to the default interaction.
        return BottlePouring.pour(stack, player, hand, sorter::fill) > 0
                ? ItemInteractionResult.CONSUME : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmokeSorterBlockEntity(pos, state);
    }
}
