/*
 * Runs a block whose block entity holds an item handler of slots and knows how to strike a recipe.
 * Clicks with items load them one at a time into the slots, a click with the netherite hammer asks
 * the block entity to strike, and an empty hand empties the highest filled slot. All slot changes
 * happen on the server; the client only answers success. When the block is replaced by a different
 * block, every slot's contents drop into the world before the block entity goes away.
 */
package net.norralix.quasium.block;

import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.recipe.AnvilRecipes;

import org.jetbrains.annotations.Nullable;

/**
 * The quasium anvil. A click with an item sets one of it on the anvil, in the first slot that
 * takes it; the netherite hammer strikes the recipe on it; an empty hand takes the last stack back.
 */
public class QuasiumAnvilBlock extends BaseEntityBlock {
    public static final MapCodec<QuasiumAnvilBlock> CODEC = simpleCodec(QuasiumAnvilBlock::new);

    /**
     * Horizontal facing picks which rotated shape is used and is set from the placer's view.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Base, foot, waist and the long top, which runs along FACING. */
    private static final Map<Direction, VoxelShape> SHAPES = BlockShapes.horizontal(Direction.NORTH, Shapes.or(
            Block.box(2, 0, 2, 14, 4, 14),
            Block.box(4, 4, 3, 12, 5, 13),
            Block.box(6, 5, 4, 10, 10, 12),
            Block.box(3, 10, 0, 13, 16, 16)));

    public QuasiumAnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is the default so a state built without placement context still has a valid
        // facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without adding FACING here, every setValue and getValue on it would fail for this block.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Like a vanilla anvil, the top runs across the placer's view.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getClockWise());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING only takes horizontal values, and the shape map is keyed by direction, so each
        // facing has its own lookup.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new QuasiumAnvilBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Without the anvil's block entity the click goes on to default handling.
        if (!(level.getBlockEntity(pos) instanceof QuasiumAnvilBlockEntity anvil)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only reports success so the arm swings; every slot change and strike is
        // decided on the server.
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;

        // The hammer never goes onto the anvil itself: whatever strike returns, this branch ends
        // in CONSUME. strike is handed a wear callback for the hammer and a sink for each finished
        // item.
        if (stack.is(ModItems.NETHERITE_HAMMER.get())) {
            // Every landed blow wears the hammer by one; a refused one costs nothing.
            QuasiumAnvilBlockEntity.Strike strike = anvil.strike(player,
                    () -> stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand)),
                    made -> {
                        // A finished item goes into the player's inventory, or drops at the player
                        // when that is full.
                        if (!player.getInventory().add(made)) player.drop(made, false);
                    });
            // On a LOW_KAIF result the current recipe's refusal text is shown on the action bar
            // (the true flag), provided a recipe is set.
            if (strike == QuasiumAnvilBlockEntity.Strike.LOW_KAIF) {
                AnvilRecipes.AnvilRecipe recipe = anvil.getCurrentRecipe();
                if (recipe != null) player.displayClientMessage(recipe.refusal(), true);
            }
            // CONSUME stops the hammer from being placed on the anvil by the code below.
            return ItemInteractionResult.CONSUME;
        }

        // An empty hand goes on to useWithoutItem, which takes an item back.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // One item moves onto the anvil: into the first slot already holding the same item with
        // room left, or else the first empty one. The slot limit of the handler is for automation,
        // so the stack is set directly.
        ItemStackHandler slots = anvil.getItemHandler();
        // The first slot that is either empty or holds the same item and components with room left
        // takes the item, so an empty slot ahead of a matching one wins. Example: slot 0 holds 64
        // iron ingots at their maximum and slot 1 is empty; clicking with iron skips slot 0 and
        // puts one ingot in slot 1.
        for (int slot = 0; slot < slots.getSlots(); slot++) {
            ItemStack current = slots.getStackInSlot(slot);
            if (current.isEmpty() || (ItemStack.isSameItemSameComponents(current, stack)
                    && current.getCount() < current.getMaxStackSize())) {
                // The copy keeps the held stack's components, and its count is the old count plus
                // one; an empty slot has count 0, so it ends up with 1.
                slots.setStackInSlot(slot, stack.copyWithCount(current.getCount() + 1));
                // In creative mode the held stack is left unchanged.
                if (!player.isCreative()) stack.shrink(1);
                return ItemInteractionResult.CONSUME;
            }
        }
        // With every slot full the item stays in hand, and CONSUME still keeps the click from
        // reaching default handling.
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof QuasiumAnvilBlockEntity anvil)) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The last filled slot comes back first.
        ItemStackHandler slots = anvil.getItemHandler();
        // Walking from the last slot down means items come back in the reverse order they were
        // loaded.
        for (int slot = slots.getSlots() - 1; slot >= 0; slot--) {
            ItemStack current = slots.getStackInSlot(slot);
            if (!current.isEmpty()) {
                // The slot is cleared before the stack is handed over, so the same stack never
                // sits in both the slot and the player's inventory.
                slots.setStackInSlot(slot, ItemStack.EMPTY);
                // The whole stack in the slot comes back at once, into the inventory or dropped at
                // the player.
                if (!player.getInventory().add(current)) player.drop(current, false);
                return InteractionResult.CONSUME;
            }
        }
        // PASS when every slot is empty, so nothing else is claimed by the click.
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only on the server and only when the block really changes to another
        // block; a state change that keeps this block keeps the items.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof QuasiumAnvilBlockEntity anvil) {
            ItemStackHandler slots = anvil.getItemHandler();
            for (int slot = 0; slot < slots.getSlots(); slot++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), slots.getStackInSlot(slot));
            }
        }
        // super is called last because it removes the block entity the loop above reads.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
