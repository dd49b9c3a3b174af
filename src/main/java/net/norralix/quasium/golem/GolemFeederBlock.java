/*
 * Feed mark: a SmokeMarkBlock of type FEED that also stores golem food. Claiming, staff binding
 * and the chunk mark index all come from SmokeMarkBlock. This class adds a FILLED state, a
 * half-height trough shape, and its own block entity. A right-click opens the feeder menu on the
 * server, and removal spills the stored food before the parent drops the mark from the index.
 */
package net.norralix.quasium.golem;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.screen.GolemFeederMenu;

import org.jetbrains.annotations.Nullable;

/** The feed mark: a trough golems eat from. It is a mark, but placing it is not placing a smoke mark. */
public class GolemFeederBlock extends SmokeMarkBlock {
    /**
     * Overrides the parent's codec, which would otherwise decode a plain SmokeMarkBlock rather
     * than a feeder.
     */
    public static final MapCodec<GolemFeederBlock> CODEC = simpleCodec(GolemFeederBlock::new);

    /** Whether any food is stored; the block entity keeps it in step. */
    public static final BooleanProperty FILLED = BooleanProperty.create("filled");

    /**
     * In pixels: a 14 by 14 trough 8 pixels tall, which is half a block.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 8, 15);

    public GolemFeederBlock(BlockBehaviour.Properties properties) {
        super(MarkType.FEED, properties);
        // FILLED starts false, matching a new block entity with no food stored.
        registerDefaultState(stateDefinition.any().setValue(FILLED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This does not call super. The parent adds no properties of its own, so FILLED is the
        // only property.
        builder.add(FILLED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean firesMarkPlace() {
        // Turning this off skips only the mark_place trigger. The parent's setPlacedBy still
        // claims the mark and binds it to the placer's staff.
        return false;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GolemFeederBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client reports success so the hand swings. The menu is opened only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Without its block entity there is no food store to show, so the click passes through.
        if (!(level.getBlockEntity(pos) instanceof GolemFeederBlockEntity feeder)) return InteractionResult.PASS;
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, viewer) -> new GolemFeederMenu(containerId, inventory, feeder), getName()));
        // The menu is built around this feeder's block entity, so slot changes act on its stored
        // food.
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The food goes to the ground before super removes the block entity.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof GolemFeederBlockEntity feeder) {
            // The same-block check matters because a change of FILLED alone also passes through
            // onRemove. Without it, food would spill every time the trough filled or emptied.
            feeder.dropFood();
        }
        // The parent drops this position from the chunk's mark index before the block entity is
        // removed.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
