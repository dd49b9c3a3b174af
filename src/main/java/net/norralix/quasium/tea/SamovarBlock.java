/*
 * Implements the samovar block. It faces the player who places it, and ON_TABLE tracks whether a
 * low table is directly below. It owns a SamovarBlockEntity that holds its items and water and
 * ticks on the server. Clicks are split by item: a teapot starts a tea party, a water bucket pours
 * into the block entity, and an empty hand opens its menu with the position sent along for
 * SamovarMenu. When the block is replaced by a different block, the block entity's drops method
 * runs before the block entity is removed.
 */
package net.norralix.quasium.tea;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.block.LowTableBlock;
import net.norralix.quasium.block.entity.LowTableBlockEntity;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.util.WaterFilling;

import org.jetbrains.annotations.Nullable;

/**
 * The samovar brews tea from leaves, water and fuel. ON_TABLE follows the block below: a low
 * table lets it stand on the table top.
 */
public class SamovarBlock extends BaseEntityBlock {
    /**
     * Codec required by BaseEntityBlock, built from the properties constructor.
     */
    public static final MapCodec<SamovarBlock> CODEC = simpleCodec(SamovarBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /**
     * Kept in step with the block below by getStateForPlacement and updateShape.
     */
    public static final BooleanProperty ON_TABLE = BooleanProperty.create("on_table");

    /**
     * An 8 by 2 by 8 pixel base, a 10 pixel cube body on it and a 4 by 3 by 4 knob on top, 15
     * pixels high in all.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(4, 0, 4, 12, 2, 12),
            Block.box(3, 2, 3, 13, 12, 13),
            Block.box(6, 12, 6, 10, 15, 10));

    public SamovarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(LIT, false).setValue(ON_TABLE, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, ON_TABLE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placing player, so a player looking north places it facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(ON_TABLE, onTable(context.getLevel(), context.getClickedPos()));
    }

    private static boolean onTable(BlockGetter level, BlockPos pos) {
        // Only a LowTableBlock counts, and any other block below leaves ON_TABLE false.
        return level.getBlockState(pos.below()).getBlock() instanceof LowTableBlock;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change below can move ON_TABLE, and updates from other sides keep the state as it
        // is.
        if (direction == Direction.DOWN) {
            return state.setValue(ON_TABLE, neighborState.getBlock() instanceof LowTableBlock);
        }
        return state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // A samovar set on a table pushes whatever stood there off it.
        if (!level.isClientSide && state.getValue(ON_TABLE)
                && level.getBlockEntity(pos.below()) instanceof LowTableBlockEntity table) {
            table.spill();
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every box is centred, so one shape serves all four facings.
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Without a samovar block entity here the click gets no special handling.
        if (!(level.getBlockEntity(pos) instanceof SamovarBlockEntity samovar)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A teapot held to the samovar hosts a tea party.
        if (stack.is(TeaBlocks.TEAPOT.get())) {
            if (player instanceof ServerPlayer host) {
                // Only the server starts the party, while the client still reports success.
                TeaParty.tryStart(host, samovar, stack);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item goes on to useWithoutItem, which opens the menu.
        if (!stack.is(Items.WATER_BUCKET)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // The amount comes from the config in millilitres. When addWater returns false the
            // bucket is kept and the click is still consumed.
            if (!samovar.addWater(EcologyConfig.SAMOVAR_WATER_ML.getAsInt())) {
                return ItemInteractionResult.CONSUME;
            }
            // The bucket is emptied through WaterFilling only after the samovar has taken the
            // water.
            WaterFilling.pourOut(stack, player, hand, level, pos);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SamovarBlockEntity samovar) {
            // NeoForge writes pos into the open packet, which SamovarMenu's client constructor
            // reads back.
            player.openMenu(samovar, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Skipped when only the state changes, such as LIT or FACING, so contents drop only when
        // the block is really replaced. It runs before super.onRemove removes the block entity.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SamovarBlockEntity samovar) {
            samovar.drops();
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, and MODEL draws the block model.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SamovarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // There is no ticker on the client, and on the server createTickerHelper returns one only
        // for the samovar's own block entity type.
        return level.isClientSide ? null
                : createTickerHelper(type, TeaBlocks.SAMOVAR_BE.get(), SamovarBlockEntity::serverTick);
    }
}
