/*
 * Defines the pneumatic hammer block, whose STRIKING state switches its outline between a raised
 * head and a lowered one. When its block entity strikes, it sets STRIKING and schedules a block
 * tick. tick here clears the flag so the head rises again. A placement by a server player records
 * that player as the owner on the block entity.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class PneumaticHammerBlock extends BaseEntityBlock {
    /**
     * The codec rebuilds the block from its properties alone, which is all the constructor needs.
     */
    public static final MapCodec<PneumaticHammerBlock> CODEC = simpleCodec(PneumaticHammerBlock::new);

    /** True for the few ticks after a strike while the head is lowered. */
    public static final BooleanProperty STRIKING = BooleanProperty.create("striking");

    /**
     * The outlines are built once. The raised head starts 5 pixels up, and the struck head sits on
     * the block floor.
     */
    private static final VoxelShape RAISED = shape(5);
    private static final VoxelShape STRUCK = shape(0);

    public PneumaticHammerBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start with the head raised.
        registerDefaultState(stateDefinition.any().setValue(STRIKING, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // Without STRIKING added here, setValue and getValue on it would throw for every state of
        // this block.
        builder.add(STRIKING);
    }

    /**
     * Three boxes in sixteenths: a housing across x/z 1 to 15 from y 9 to 16, a 2-pixel rod from
     * headY+3 up to 9, and an 8-by-8 head 3 tall at headY. With headY 5 the head spans y 5 to 8.
     * With headY 0 it spans 0 to 3 and the rod 3 to 9.
     */
    private static VoxelShape shape(final int headY) {
        return Shapes.or(
                Block.box(1, 9, 1, 15, 16, 15),
                Block.box(7, headY + 3, 7, 9, 9, 9),
                Block.box(4, headY, 4, 12, headY + 3, 12));
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
                                  final CollisionContext context) {
        // Collision, by default, follows this outline too, so the lowered head also blocks space
        // lower down.
        return state.getValue(STRIKING) ? STRUCK : RAISED;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // BaseEntityBlock renders as invisible by default, so MODEL is needed to draw the block's
        // model.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos position, final BlockState state) {
        return new PneumaticHammerBlockEntity(position, state);
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos position, final BlockState state,
                            final @Nullable LivingEntity placer, final ItemStack stack) {
        super.setPlacedBy(level, position, state, placer, stack);
        // Only a server player placing the block sets an owner. Other placements leave it unset,
        // and the block entity then reports no draft demand.
        if (placer instanceof ServerPlayer player
                && level.getBlockEntity(position) instanceof PneumaticHammerBlockEntity hammer) {
            hammer.setOwner(player);
        }
    }

    @Override
    protected void tick(final BlockState state, final ServerLevel level, final BlockPos position,
                        final RandomSource random) {
        // This is the tick pound scheduled. The guard skips the write if the head is already
        // raised, and UPDATE_CLIENTS sends the change without neighbour updates.
        if (state.getValue(STRIKING)) {
            level.setBlock(position, state.setValue(STRIKING, false), Block.UPDATE_CLIENTS);
        }
    }
}
