/*
 * Defines the essence pump block: right-clicking it on the server opens the menu of its
 * EssencePumpBlockEntity. When the block is removed and replaced by a different block, the
 * entity's contents are dropped first. All pumping work lives in the block entity, and the block
 * adds no ticker.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Pumps essence from its input bottle into its output while the network supplies draft.
 */
public class EssencePumpBlock extends BaseEntityBlock {
    public static final MapCodec<EssencePumpBlock> CODEC = simpleCodec(EssencePumpBlock::new);

    public EssencePumpBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The pump entity itself is the menu provider, so the menu it opens is tied to this
        // block's inventory.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof EssencePumpBlockEntity pump) {
            player.openMenu(pump);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // A change of state within the same block, such as a property change, must not spill the
        // bottles. Only a real replacement with another block drops them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof EssencePumpBlockEntity pump) {
            pump.dropContents();
        }
        // super is called after dropping, since the parent removes the block entity that
        // dropContents still needs.
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssencePumpBlockEntity(pos, state);
    }
}
