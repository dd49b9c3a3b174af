/*
 * A pedestal that holds one offering in its block entity, with no ticker and no state properties.
 * useItemOn sets down a single item from the held stack when the pedestal is empty, and otherwise
 * passes to useWithoutItem. useWithoutItem returns the offering to the player unless
 * RitualBrazierBlockEntity.reservedNear reports that a running ritual near this position has
 * claimed it. When a different block replaces the pedestal, the offering drops.
 */
package net.norralix.quasium.ritual.brazier;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A pedestal for one ritual offering. A click with an item sets one down; an empty hand takes it
 * back, unless a running ritual has claimed it.
 */
public class RitualPedestalBlock extends BaseEntityBlock {
    /**
     * CODEC rebuilds the block from its properties alone.
     */
    public static final MapCodec<RitualPedestalBlock> CODEC = simpleCodec(RitualPedestalBlock::new);

    /** Base, column and top plate. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(2, 0, 2, 14, 3, 14),
            Block.box(4, 3, 4, 12, 12, 12),
            Block.box(2, 12, 2, 14, 15, 14));

    public RitualPedestalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is fixed, whether or not an offering is present.
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RitualPedestalBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand or a missing block entity also passes through, so useWithoutItem handles
        // every case except placing an item.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof RitualPedestalBlockEntity pedestal)
                || !pedestal.item().isEmpty()) {
            // An occupied pedestal treats the click like an empty hand: the offering comes back.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide()) {
            // Only one item is placed; the rest of the stack stays in the hand, shrinking by one
            // except in creative.
            pedestal.setItem(stack.copyWithCount(1));
            if (!player.isCreative()) stack.shrink(1);
            // A null player in playSound sends the sound to everyone nearby, the clicking player
            // included.
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // This check runs on both sides, so an empty pedestal returns PASS everywhere and the
        // click goes on as though the pedestal held nothing to take.
        if (!(level.getBlockEntity(pos) instanceof RitualPedestalBlockEntity pedestal) || pedestal.item().isEmpty()) {
            return InteractionResult.PASS;
        }
        // The reservation is checked only on the server, so the client reports success even when
        // the take is refused.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A running ritual holds on to the offerings it counts on.
        if (RitualBrazierBlockEntity.reservedNear(level, pos)) {
            // The true flag shows the message above the hotbar instead of in chat.
            player.displayClientMessage(Component.translatable("quasium.ritual.pedestal_reserved"), true);
            // CONSUME still ends the click, so nothing else happens while the offering is held.
            return InteractionResult.CONSUME;
        }
        // takeItem empties the pedestal and returns what it held.
        ItemStack taken = pedestal.takeItem();
        // When the inventory has no room, the offering drops at the player instead.
        if (!player.getInventory().add(taken)) player.drop(taken, false);
        level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.8F, 1.0F);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The same-block test limits the drop to a real replacement or break.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof RitualPedestalBlockEntity pedestal) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), pedestal.item());
        }
        // super runs after the drop because it removes the block entity that item() reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
