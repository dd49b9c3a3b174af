/*
 * Defines a block whose HeaterBlockEntity holds the items and does the burning. The block only
 * creates that entity and runs its tick on the server. It also opens the entity's menu on an
 * empty-hand click and has the entity drop its contents when the block is broken or replaced.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.block.entity.HeaterBlockEntity;
import net.norralix.quasium.block.entity.ModBlockEntities;

import org.jetbrains.annotations.Nullable;

/** The heater: burns charcoal fuel to heat the charcoal pieces in its fifteen slots. */
public class HeaterBlock extends BaseEntityBlock {
    public static final MapCodec<HeaterBlock> CODEC = simpleCodec(HeaterBlock::new);

    public HeaterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HeaterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A null ticker on the client keeps the heating logic on the server; createTickerHelper
        // also returns null for any other block entity type.
        if (level.isClientSide()) return null;
        return createTickerHelper(type, ModBlockEntities.HEATER_BE.get(), HeaterBlockEntity::tick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The menu opens only on the server, and passing pos lets the client-side menu locate this
        // heater.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof HeaterBlockEntity heater) {
            player.openMenu(heater, pos);
        }
        // SUCCESS on the client swings the hand, and CONSUME on the server marks the click as
        // used.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when the block itself changes, not on a state-only update, and only
        // on the server.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof HeaterBlockEntity heater) {
            heater.drops();
        }
        // Must follow the drop, because the superclass removes the block entity that holds the
        // items.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
