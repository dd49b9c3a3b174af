/*
 * A horizontally facing block whose state holds only its facing, while its block entity holds the
 * desk's items and writing work. Placement turns the desk toward the placer, and rotate and mirror
 * keep that facing right when structures are transformed. Only the server gets a ticker, so
 * ResearchTableBlockEntity.serverTick drives the writing there. A server-side click opens the
 * block entity's menu and writes the position into the opening buffer. When a different block
 * replaces the desk, its contents drop before super removes the block entity.
 */
package net.norralix.quasium.mind.table;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.mind.MindRegistry;

import org.jetbrains.annotations.Nullable;

/** A writing desk that turns paper, ink and insight into treatises. */
public class ResearchTableBlock extends BaseEntityBlock {
    public static final MapCodec<ResearchTableBlock> CODEC = simpleCodec(ResearchTableBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ResearchTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the fallback state; getStateForPlacement sets the real facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * Example: a player looking east gets EAST from getHorizontalDirection, so the desk is set
     * facing WEST, back toward them.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The desk faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirror turns the facing into a rotation: a facing along the mirror's axis turns 180
        // degrees, one across it is left alone, and state.rotate applies that through rotate
        // above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block's model to
        // be drawn.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ResearchTableBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No client ticker: writing runs only on the server, and the menu's data slots carry
        // progress to the screen.
        if (level.isClientSide()) return null;
        // createTickerHelper gives the ticker only when the type matches the registered research
        // table type, and null otherwise.
        return createTickerHelper(type, MindRegistry.RESEARCH_TABLE_BE.get(), ResearchTableBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // PASS covers a position whose block entity is missing or of another type.
        if (!(level.getBlockEntity(pos) instanceof ResearchTableBlockEntity table)) return InteractionResult.PASS;
        // The client menu reads the position from the buffer.
        ((ServerPlayer) player).openMenu(table, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The same-block test keeps a state change in place, such as a new facing, from spilling
        // the contents; only a real replacement or break drops them.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof ResearchTableBlockEntity table) {
            table.dropContents();
        }
        // super runs last because it removes the block entity that dropContents reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
