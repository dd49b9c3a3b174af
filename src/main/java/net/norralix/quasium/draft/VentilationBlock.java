/*
 * Block side of a vent. It carries a boolean RUNNING state that starts false, creates a
 * VentilationBlockEntity for each placed block, and hands ticking to
 * VentilationBlockEntity.serverTick on the server only. Nothing in this class ever changes RUNNING
 * itself.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/**
 * A vent that pulls smog out of the air while the network supplies draft.
 */
public class VentilationBlock extends BaseEntityBlock {
    /**
     * Built from the one-argument constructor, so decoding needs nothing but block properties;
     * codec() returns this instance.
     */
    public static final MapCodec<VentilationBlock> CODEC = simpleCodec(VentilationBlock::new);

    /** Set by the block entity while it works. */
    public static final BooleanProperty RUNNING = BooleanProperty.create("running");

    public VentilationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The block state definition already holds RUNNING because createBlockStateDefinition runs
        // during the super constructor. Setting the default to false means a freshly placed vent
        // shows as idle.
        registerDefaultState(stateDefinition.any().setValue(RUNNING, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(RUNNING);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as INVISIBLE by default, so without this override the vent's
        // model would not draw.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VentilationBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The client gets no ticker at all. createTickerHelper returns null unless the requested
        // type is VENTILATION_BE, so only that block entity type is ticked.
        return level.isClientSide ? null : createTickerHelper(type, MachineBlocks.VENTILATION_BE.get(), VentilationBlockEntity::serverTick);
    }
}
