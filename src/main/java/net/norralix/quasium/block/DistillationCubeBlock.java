/*
 * Defines a facing block with a block entity that holds water, fuel and input and produces
 * essence; the block handles placement, clicks and removal, and the entity's tick does the work on
 * the server. Water reaches the entity through useItemOn. WaterFilling measures the millilitres in
 * the held stack, and the entity checks for room. The water is added before the container is
 * emptied. An empty hand opens the entity's menu, and breaking or replacing the block makes the
 * entity drop its contents.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.block.entity.ModBlockEntities;
import net.norralix.quasium.util.WaterFilling;

import org.jetbrains.annotations.Nullable;

/**
 * The distillation cube: water poured in from a bucket or bottle, a burning fuel and a distillable
 * input give essence notes. LIT follows the burning fuel and is set by the block entity.
 */
public class DistillationCubeBlock extends BaseEntityBlock {
    public static final MapCodec<DistillationCubeBlock> CODEC = simpleCodec(DistillationCubeBlock::new);

    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /**
     * HORIZONTAL_FACING allows only the four horizontal directions.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public DistillationCubeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Unlit and facing north until getStateForPlacement supplies the real facing.
        registerDefaultState(stateDefinition.any().setValue(LIT, false).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties have to be added here before the default state or placement can set
        // them.
        builder.add(LIT, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DistillationCubeBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so distillation runs only on the server.
        if (level.isClientSide()) return null;
        // createTickerHelper gives null if type is not the cube's registered type.
        return createTickerHelper(type, ModBlockEntities.DISTILLATION_CUBE_BE.get(), DistillationCubeBlockEntity::tick);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Water buckets and water bottles fill the cube's tank; a full tank refuses the whole pour.
        int ml = WaterFilling.mlIn(stack);
        // A stack with no water (ml zero or less) or a missing block entity passes the click on,
        // so other items behave as usual.
        if (ml <= 0 || !(level.getBlockEntity(pos) instanceof DistillationCubeBlockEntity cube)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide()) {
            // If the tank lacks room for the whole amount, none is added: the click is consumed
            // but the stack stays as it was, so a container is never partly emptied.
            if (!cube.hasRoomForWater(ml)) {
                return ItemInteractionResult.CONSUME;
            }
            // The water is added first, and pourOut then handles the held container, using level
            // and pos.
            cube.addWater(ml);
            WaterFilling.pourOut(stack, player, hand, level, pos);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof DistillationCubeBlockEntity cube) {
            // The two-argument openMenu also sends pos to the client, so the client-side menu can
            // find the same block entity.
            player.openMenu(cube, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // state.is(newState.getBlock()) is true when only LIT or FACING changes, so contents drop
        // only when the block is broken or replaced by another block.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof DistillationCubeBlockEntity cube) {
            cube.drops();
        }
        // super.onRemove runs after drops because it removes the block entity that drops reads
        // from.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
