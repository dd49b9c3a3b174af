/*
 * Implements the portal block inside a lit frame. Entities touching it start the vanilla portal
 * countdown. After the configured time, the destination check either sends a player to the
 * Smokelands through SmokeTravel or shows why it refused. Each block checks its frame whenever a
 * neighbour changes and turns to air when SmokePortalShape finds none, so one break clears the
 * sheet block by block.
 */
package net.norralix.quasium.smokelands.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.smokelands.SmokelandsConfig;

import org.jetbrains.annotations.Nullable;

/**
 * The smoke filling a lit frame. It takes players with enough kaif to the Smokelands and falls
 * apart when its frame is broken.
 */
public class SmokePortalBlock extends Block implements Portal {

    /**
     * Horizontal axis that the portal sheet runs along, which picks the thin shape.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /**
     * X axis: full width along x, and 4 pixels thick in the middle of z, from 6 to 10.
     */
    private static final VoxelShape X_SHAPE = Block.box(0, 0, 6, 16, 16, 10);
    /**
     * Z axis: the same slab turned, 4 pixels thick in x.
     */
    private static final VoxelShape Z_SHAPE = Block.box(6, 0, 0, 10, 16, 16);

    public SmokePortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AXIS) == Direction.Axis.Z ? Z_SHAPE : X_SHAPE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placed by hand it always starts on the X axis, so any other axis has to be set by
        // whatever places the block.
        return defaultBlockState();
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // A broken frame takes the whole portal with it.
        return SmokePortalShape.find(level, pos).isPresent() ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only entities allowed to use portals are marked, and the countdown itself runs in the
        // vanilla portal process.
        if (entity.canUsePortal(false)) {
            entity.setAsInsidePortal(this, pos);
        }
    }

    @Override
    public int getPortalTransitionTime(ServerLevel level, Entity entity) {
        // Configured seconds times 20 ticks, so 4 seconds means 80 ticks of standing inside.
        return SmokelandsConfig.PORTAL_SECONDS.getAsInt() * 20;
    }

    @Override
    public @Nullable DimensionTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
        if (!(entity instanceof ServerPlayer player)) {
            // Non-players get no destination, so they never travel through.
            return null;
        }
        var refusal = SmokeTravel.refusal(player);
        if (refusal.isPresent()) {
            // The refusal text shows above the hotbar and no transition happens.
            player.displayClientMessage(refusal.get(), true);
            return null;
        }
        return SmokeTravel.transition(level, player);
    }
}
