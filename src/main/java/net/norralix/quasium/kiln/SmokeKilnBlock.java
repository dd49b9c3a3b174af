/*
 * The block side of the smoke kiln. It carries the LIT state, opens its block entity's menu on
 * right-click, drops that entity's contents when the block is replaced by a different block, and
 * ticks the entity on the server only. The cooking itself runs in SmokeKilnBlockEntity.serverTick,
 * which this block registers as its ticker.
 */
package net.norralix.quasium.kiln;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The smoke kiln infuses tools with the note of the essence bottle beside them; LIT while cooking.
 */
public class SmokeKilnBlock extends BaseEntityBlock {
    /**
     * BaseEntityBlock requires a codec; simpleCodec rebuilds the block from its properties alone.
     */
    public static final MapCodec<SmokeKilnBlock> CODEC = simpleCodec(SmokeKilnBlock::new);

    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public SmokeKilnBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The kiln starts unlit. LIT must also be added in createBlockStateDefinition, or setValue
        // here throws.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The menu opens only on the server. openMenu with the position also sends that position
        // to the client, so the client's menu can find the kiln.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SmokeKilnBlockEntity kiln) {
            player.openMenu(kiln, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Checking the block type keeps a change of state alone, such as LIT turning on or off,
        // from spilling the inventory.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SmokeKilnBlockEntity kiln) {
            kiln.dropContents();
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block model to
        // show.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmokeKilnBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // There is no ticker on the client; createTickerHelper also returns null when the given
        // type is not the kiln's.
        return level.isClientSide ? null
                : createTickerHelper(type, KilnBlocks.SMOKE_KILN_BE.get(), SmokeKilnBlockEntity::serverTick);
    }
}
