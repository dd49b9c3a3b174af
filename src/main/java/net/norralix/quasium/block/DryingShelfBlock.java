/*
 * Runs a wall-mounted shelf that holds one item in slot 0 of its block entity while a server-side
 * ticker dries it. Placement picks FACING from a solid wall, and FACING then selects the outline
 * and collision shape. Right-clicking with an accepted item stores one copy. An occupied shelf
 * falls through to the empty-hand handler, which either reports drying progress (when sneaking) or
 * hands the item back. Breaking the shelf, or losing its wall (which breaks the shelf), drops the
 * stored item.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.block.entity.DryingShelfBlockEntity;
import net.norralix.quasium.block.entity.ModBlockEntities;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.JerkyItem;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.recipe.DryingRecipes;

import org.jetbrains.annotations.Nullable;

public class DryingShelfBlock extends BaseEntityBlock {
    /**
     * Only the four horizontal directions are used, so each value maps to one of the four shapes
     * below and names the side the items face, away from the wall.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    // NORTH: attached to +Z wall, items face north (-Z)
    // SOUTH: attached to 0Z wall, items face south (+Z)
    // EAST:  attached to 0X wall, items face east (+X)
    // WEST: attached to 16X wall, items face west (-X)

    // NORTH: shelf board + 2 pegs below it against the wall
    private static final VoxelShape NORTH_SHAPE = Shapes.or(
                box(2, 14, 12, 14, 16, 16),   // shelf back-plate against wall
                box(2, 10, 15, 4, 14, 16),    // left peg
                box(12, 10, 15, 14, 14, 16)   // right peg
            );

    // SOUTH: shelf board + 2 pegs below it against the wall
    private static final VoxelShape SOUTH_SHAPE = Shapes.or(
            box(2, 14, 0, 14, 16, 4),
            box(12, 10, 0, 14, 14, 1),
            box(2, 10, 0, 4, 14, 1)
    );

    // WEST: shelf board + 2 pegs below it against the wall
    private static final VoxelShape WEST_SHAPE = Shapes.or(
            box(12, 14, 2, 16, 16, 14),
            box(15, 10, 12, 16, 14, 14),
            box(15, 10, 2, 16, 14, 4)
    );

    // EAST: shelf board + 2 pegs below it against the wall
    private static final VoxelShape EAST_SHAPE = Shapes.or(
            box(0, 14, 2, 4, 16, 14),
            box(0, 10, 12, 1, 14, 14),
            box(0, 10, 2, 1, 14, 4)
    );

    public DryingShelfBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement always sets FACING explicitly, so NORTH here only matters for states built
        // without a placement context.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline and collision share one shape, so players can walk through the empty space under
        // and in front of the board.
        return getShelfShape(state);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getShelfShape(state);
    }

    private VoxelShape getShelfShape(BlockState state) {
        return switch (state.getValue(FACING)) {
            case NORTH -> NORTH_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            case EAST -> EAST_SHAPE;
            default -> NORTH_SHAPE;
        };
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getClickedPos is where the shelf will go, so the opposite of the clicked face points
        // back at the clicked block. Example: clicking a block's north face gives FACING NORTH and
        // makes that block the wall.
        Direction clickedFace = context.getClickedFace();
        // if player clicked a wall side that the subsequent wall is solid from
        if (clickedFace.getAxis().isHorizontal() &&
            canAttachTo(context.getLevel(), context.getClickedPos().relative(clickedFace.getOpposite()))){
                return defaultBlockState().setValue(FACING, clickedFace);
        }

        // fall back and try any horizontal neighbor as the attachment wall
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Reached when the player clicks a top or bottom face, or a side whose block is not
            // solid. The first horizontal direction whose opposite neighbour is solid wins.
            if (canAttachTo(context.getLevel(), context.getClickedPos().relative(dir.getOpposite()))) {
                return defaultBlockState().setValue(FACING, dir);
            }
        }
        // Returning null cancels placement, so a shelf never exists without a solid block behind
        // it.
        return null; // invalid placement
    }

    private boolean canAttachTo(Level level, BlockPos behindPos) {
        BlockState behindState = level.getBlockState(behindPos);
        // Requires a block that renders as a full solid cube. The same test is repeated in
        // neighborChanged to remove the shelf later.
        return behindState.isSolidRender(level, behindPos);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldItem, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (level.isClientSide){
            // The client reports success without touching the inventory; the server-side branch
            // below does the real work.
            return ItemInteractionResult.sidedSuccess(true);
        }

        BlockEntity entity = level.getBlockEntity(pos);
        if (entity instanceof DryingShelfBlockEntity shelfEntity){
            // an empty hand or anything that can't be dried passes through
            if (heldItem.isEmpty()
                    || (!(heldItem.getItem() instanceof JerkyItem)
                    && !DryingRecipes.isValidInput(heldItem)
                    && !TobaccoVarieties.isLeaf(heldItem))
            ) {
                // Accepted inputs are jerky, any valid drying-recipe input, and tobacco leaves;
                // anything else goes on to useWithoutItem.
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }

            // accept the item into the empty slot
            ItemStack slotItem = shelfEntity.getItemHandler().getStackInSlot(0);
            if (slotItem.isEmpty()) {
                // Only a single item is stored, and the copy keeps the held stack's components.
                // Creative players keep their stack unchanged.
                shelfEntity.getItemHandler().setStackInSlot(0, heldItem.copyWithCount(1));
                if (!player.isCreative()){
                    heldItem.shrink(1);
                }
                return ItemInteractionResult.SUCCESS;
            }

            // With the slot already filled, the click falls through to useWithoutItem, so clicking
            // with an item takes out or inspects the stored item just like an empty hand.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // FAIL is returned only when the block entity at pos is missing or of another type.
        return ItemInteractionResult.FAIL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        BlockEntity entity = level.getBlockEntity(pos);
        if (entity instanceof DryingShelfBlockEntity shelfEntity) {
            ItemStack slotItem = shelfEntity.getItemHandler().getStackInSlot(0);
            if(!slotItem.isEmpty()) {
                // shift right click with an item inside to read your progress
                if (player.isShiftKeyDown() && shelfEntity.getDryingTotalTime() > 0) {
                    int progress;
                    int secondsLeft;
                    if (slotItem.getItem() instanceof JerkyItem){
                        // item cures until it passes the perfect window
                        progress = slotItem.getOrDefault(ModDataComponents.DRYING_PROGRESS.get(), 0);
                        // Jerky counts down to 150% of the total time; the +19 rounds the seconds
                        // up. Example: total 2400, progress 1001 gives maxTicks 3600 and
                        // (3600-1001+19)/20 = 130 seconds.
                        int maxTicks = shelfEntity.getDryingTotalTime() * 150 / 100;
                        secondsLeft = Math.max(0, (maxTicks - shelfEntity.getDryingProgress() + 19) / 20);
                    } else {
                        // other items have no overcook window
                        progress = Math.min(100, (shelfEntity.getDryingProgress() * 100) / shelfEntity.getDryingTotalTime());
                        secondsLeft = Math.max(0, (shelfEntity.getDryingTotalTime() - shelfEntity.getDryingProgress() + 19) / 20);
                    }
                    player.displayClientMessage(Component.translatable("quasium.message.drying_shelf.progress", progress, secondsLeft), true);
                    return InteractionResult.SUCCESS;
                }
                // A copy goes to the player before the slot is emptied, so the stack given out is
                // not the one being cleared.
                player.getInventory().placeItemBackInInventory(slotItem.copy());
                shelfEntity.getItemHandler().setStackInSlot(0, ItemStack.EMPTY);
                return InteractionResult.SUCCESS;
            }
            // PASS on an empty shelf lets the click continue to other handling.
            return InteractionResult.PASS;
        }
        return InteractionResult.FAIL;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Contents drop only when the block itself changes, not when just its state changes.
        if (state.getBlock() != newState.getBlock()) {
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity instanceof DryingShelfBlockEntity shelfEntity) {
                // drop curing items on the ground when the shelf is broken
                for (int i = 0; i < shelfEntity.getItemHandler().getSlots(); i++) {
                    ItemStack stack = shelfEntity.getItemHandler().getStackInSlot(i);
                    if (!stack.isEmpty()) {
                        // This has to run before super.onRemove, while the block entity is still
                        // readable.
                        Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
                    }
                }
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        Direction facing = state.getValue(FACING);
        BlockPos behind = pos.relative(facing.getOpposite());
        // if the wall behind gets removed, destroy the shelf
        if (fromPos.equals(behind) && !level.getBlockState(behind).isSolidRender(level, behind)) {
            // Dropping is enabled, and the removal goes through onRemove, so the stored item drops
            // as well.
            level.destroyBlock(pos, true);
        }
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DryingShelfBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Drying advances only on the server; the client gets no ticker.
        if (level.isClientSide) return null;
        // createTickerHelper yields a ticker only when the requested type is the drying shelf's
        // type.
        return createTickerHelper(type, ModBlockEntities.DRYING_SHELF_BE.get(), (tickLevel, tickState, tickPos, tickEntity) -> {
            DryingShelfBlockEntity.tick(tickLevel, tickState, tickPos, tickEntity);
        });
    }

    @Override
    public MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds the block from its properties alone; FACING lives in the block state,
        // not the codec.
        return simpleCodec(DryingShelfBlock::new);
    }
}
