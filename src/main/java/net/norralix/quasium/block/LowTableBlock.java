package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.norralix.quasium.block.entity.LowTableBlockEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.sound.ModSoundEvents;
import net.norralix.quasium.tea.SamovarBlockEntity;
import net.norralix.quasium.tea.TeaBlocks;

import org.jetbrains.annotations.Nullable;

/**
 * A low table with four places. A click with an item sets one down; an empty hand takes the last
 * one back. With a samovar standing on it, the table holds nothing and passes water up to it.
 */
public class LowTableBlock extends BaseEntityBlock {
    public static final MapCodec<LowTableBlock> CODEC = simpleCodec(LowTableBlock::new);

    /** The top, nine pixels up, on four legs. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 7, 0, 16, 9, 16),
            Block.box(1, 0, 1, 3, 7, 3),
            Block.box(13, 0, 1, 15, 7, 3),
            Block.box(1, 0, 13, 3, 7, 15),
            Block.box(13, 0, 13, 15, 7, 15));

    public LowTableBlock(BlockBehaviour.Properties properties) {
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
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LowTableBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand takes an item back (useWithoutItem).
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The pipe acts on its own; it is never set down.
        if (stack.is(ModItems.HOOKAH_PIPE.get())) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // A samovar is placed on the table top rather than set down among the items.
        if (stack.is(TeaBlocks.SAMOVAR_ITEM.get())) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        if (!(level.getBlockEntity(pos) instanceof LowTableBlockEntity table)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.getBlockEntity(pos.above()) instanceof SamovarBlockEntity) {
            // The table is the samovar's stand: a water bucket goes up into it (the samovar pours it),
            // and nothing is set down.
            if (!stack.is(Items.WATER_BUCKET)) return ItemInteractionResult.CONSUME;
            return level.getBlockState(pos.above()).useItemOn(stack, level, player, hand, hit.withPosition(pos.above()));
        }
        if (table.isFull()) return ItemInteractionResult.CONSUME;
        if (!level.isClientSide()) {
            table.place(stack.copyWithCount(1));
            if (!player.isCreative()) stack.shrink(1);
            level.playSound(null, pos, ModSoundEvents.TABLE_PLACE.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof LowTableBlockEntity table) || table.isEmpty()) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ItemStack taken = table.takeLast();
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, taken);
        } else if (!player.getInventory().add(taken)) {
            player.drop(taken, false);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof LowTableBlockEntity table) {
            table.spill();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
