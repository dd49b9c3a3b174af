package net.norralix.quasium.golem;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;

import org.jetbrains.annotations.Nullable;

/**
 * A smoke mark on the ground. Every placed mark is kept in its chunk's index ({@link SmokeMarks})
 * so golems can find it; a chunk takes at most {@link Config#MARKS_PER_CHUNK} of them.
 */
public class SmokeMarkBlock extends BaseEntityBlock {

    /** A flat patch of smoke lying on the ground. */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 1, 14);

    private final MarkType type;

    public SmokeMarkBlock(MarkType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
    }

    public MarkType type() {
        return type;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The factory reuses this block's type, so a decoded block is the same mark.
        return simpleCodec(properties -> new SmokeMarkBlock(type, properties));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A full chunk refuses further marks. Only the server holds the index.
        Level level = context.getLevel();
        if (!level.isClientSide()
                && SmokeMarks.count(level, context.getClickedPos()) >= Config.MARKS_PER_CHUNK.getAsInt()) {
            return null;
        }
        return super.getStateForPlacement(context);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmokeMarkBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide() || !(placer instanceof Player player)
                || !(level.getBlockEntity(pos) instanceof SmokeMarkBlockEntity mark)) {
            return;
        }
        mark.claim(player);
        GolemStaffItem.bindOnPlacement(player, mark);
        if (firesMarkPlace() && player instanceof ServerPlayer serverPlayer) {
            SmokecraftTrigger.fire(serverPlayer, "mark_place");
        }
    }

    /** Whether placing this block counts as placing a smoke mark for the advancement. */
    protected boolean firesMarkPlace() {
        return true;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!level.isClientSide() && !oldState.is(state.getBlock())) {
            SmokeMarks.add(level, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && !state.is(newState.getBlock())) {
            SmokeMarks.remove(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
