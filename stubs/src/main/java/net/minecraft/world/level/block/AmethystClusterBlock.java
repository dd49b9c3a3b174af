// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AmethystClusterBlock extends Block {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public AmethystClusterBlock(float height, float aabbOffset, BlockBehaviour.Properties properties) {
        super(properties);
        this.height = height;
        this.aabbOffset = aabbOffset;
        this.registerDefaultState(this.stateDefinition.any().setValue(WATERLOGGED, false).setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED, FACING);
    }

    private final float height;
    private final float aabbOffset;

    @Override
    protected MapCodec<? extends AmethystClusterBlock> codec() {
        // The codec always builds a 7-high, 3-inset cluster, unlike vanilla, whose codec reads the
        // height and aabb_offset fields, so a decoded block can differ from the one encoded.
        return simpleCodec(p -> new AmethystClusterBlock(7.0F, 3.0F, p));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double h = this.height, o = this.aabbOffset;
        return switch (state.getValue(FACING)) {
            case NORTH -> Block.box(o, o, 16.0 - h, 16.0 - o, 16.0 - o, 16.0);
            case SOUTH -> Block.box(o, o, 0.0, 16.0 - o, 16.0 - o, h);
            case EAST -> Block.box(0.0, o, o, h, 16.0 - o, 16.0 - o);
            case WEST -> Block.box(16.0 - h, o, o, 16.0, 16.0 - o, 16.0 - o);
            case UP -> Block.box(o, 0.0, o, 16.0 - o, h, 16.0 - o);
            case DOWN -> Block.box(o, 16.0 - h, o, 16.0 - o, 16.0, 16.0 - o);
        };
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos support = pos.relative(facing.getOpposite());
        return level.getBlockState(support).isFaceSturdy(level, support, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A waterlogged cluster schedules no water tick here, unlike vanilla, which does so on
        // each shape update while waterlogged.
        return direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected net.minecraft.world.level.material.FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? net.minecraft.world.level.material.Fluids.WATER.getSource(false) : super.getFluidState(state);
    }
}
