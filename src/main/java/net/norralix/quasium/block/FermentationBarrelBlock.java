/*
 * Runs a server-side barrel block that takes up to 16 dried tobacco leaves of one batch, optional
 * sugar, and a start action, then hands back the result once its block entity reports it ready.
 * useItemOn handles leaves, sugar and the netherite hammer, while useWithoutItem collects results,
 * reports remaining time, empties the slot on shift-click or starts fermentation. The FERMENTING
 * state property is the block-side flag both handlers branch on; it is set whenever fermentation
 * starts and cleared when a result is collected. All the counting and timing lives in the block
 * entity, which only the server ticks.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.block.entity.FermentationBarrelBlockEntity;
import net.norralix.quasium.block.entity.ModBlockEntities;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.TobaccoVarieties;

import org.jetbrains.annotations.Nullable;

public class FermentationBarrelBlock extends BaseEntityBlock {
    /**
     * Block-state flag that is true from the start of fermentation until the result is collected;
     * it blocks every item except sugar.
     */
    public static final BooleanProperty FERMENTING = BooleanProperty.create("fermenting");

    public FermentationBarrelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New barrels begin idle, so leaves and sugar can be loaded before any start.
        this.registerDefaultState(this.defaultBlockState().setValue(FERMENTING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FERMENTING);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The client only reports success; every check and every change to the inventory happens
        // on the server.
        if (level.isClientSide) return ItemInteractionResult.sidedSuccess(true);
        var be = level.getBlockEntity(pos);

        if (!(be instanceof FermentationBarrelBlockEntity barrel)) return ItemInteractionResult.FAIL;

        // While fermenting, only sugar passes this gate; any other item is refused with a message
        // and no change.
        if (state.getValue(FERMENTING) && !stack.is(Items.SUGAR)) {
            player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.fermenting"), true);
            return ItemInteractionResult.CONSUME;
        }

        boolean isLeaves = TobaccoVarieties.isLeaf(stack);
        // The FERMENTED component only counts on leaves, so other items carrying it still reach
        // the later branches.
        boolean isFermented = isLeaves && stack.has(ModDataComponents.FERMENTED.get());

        if (isFermented) {
            player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.already_fermented"), true);
            return ItemInteractionResult.SUCCESS;
        }

        if (isLeaves) {
            // A missing DRYING_STAGE reads as 0, so leaves that were never dried are refused like
            // those at stages 0 and 1.
            int stage = stack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0);
            if (stage < 2) {
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.needs_dried_leaves"), true);
                return ItemInteractionResult.CONSUME;
            }

            // The barrel holds at most 16 leaves of one batch
            ItemStack existing = barrel.getItemHandler().getStackInSlot(0);
            if (existing.isEmpty()) {
                // Example: clicking with 40 leaves on an empty barrel inserts 16 and leaves 24 in
                // hand, or all 40 in creative mode.
                int toInsertAmount = Math.min(stack.getCount(), 16);
                barrel.getItemHandler().setStackInSlot(0, stack.copyWithCount(toInsertAmount));
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.added", toInsertAmount, toInsertAmount), true);
                if (!player.isCreative()) stack.shrink(toInsertAmount);
                return ItemInteractionResult.CONSUME;
            }

            if (FermentationBarrelBlockEntity.sameBatch(existing, stack)) {
                // Example: 10 leaves stored and 9 held gives space 6, so 6 are added, the barrel
                // reaches 16 and 3 stay in hand.
                int space = 16 - existing.getCount();
                if (space <= 0) {
                    player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.full"), true);
                    return ItemInteractionResult.CONSUME;
                }
                int toInsertAmount = Math.min(stack.getCount(), space);
                // The copy is grown and written back through setStackInSlot, so existing keeps its
                // old count for the total shown in the message.
                ItemStack newStack = existing.copy();
                newStack.grow(toInsertAmount);
                barrel.getItemHandler().setStackInSlot(0, newStack);
                // Because existing was not grown, existing.getCount() plus toInsertAmount is the
                // new total, 16 in the example above.
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.added", toInsertAmount, existing.getCount() + toInsertAmount), true);
                if (!player.isCreative()) stack.shrink(toInsertAmount);
                return ItemInteractionResult.CONSUME;
            }

            // Leaves from a different batch are never mixed; a finished result must be collected
            // before anything else is loaded.
            if (barrel.isReady()) {
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.take_ready"), true);
                return ItemInteractionResult.CONSUME;
            }
            // Same item but a different batch gets the quality message, a different leaf item gets
            // the wrong-type message.
            if (stack.is(existing.getItem())) {
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.other_quality"), true);
            } else {
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.wrong_type"), true);
            }
            return ItemInteractionResult.CONSUME;
        }

        // One sugar is used only when addSugar returns true, and never in creative mode; the two
        // branches differ only in which success message is shown.
        if (stack.is(Items.SUGAR)) {
            if (state.getValue(FERMENTING)) {
                if (barrel.addSugar()) {
                    if (!player.isCreative()) stack.shrink(1);
                    player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.sugar_accelerated"), true);
                } else {
                    player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.sugar_rejected"), true);
                }
                return ItemInteractionResult.CONSUME;
            } else if (barrel.addSugar()) {
                if (!player.isCreative()) stack.shrink(1);
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.added_sugar"), true);
            } else {
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.sugar_rejected"), true);
            }
            return ItemInteractionResult.CONSUME;
        }

        // The hammer can only be reached while not fermenting, since the gate above returns first;
        // it starts fermentation like a plain click but without a chat message.
        if (stack.getItem() == ModItems.NETHERITE_HAMMER.get()) {
            ItemStack held = barrel.getItemHandler().getStackInSlot(0);
            if (held.isEmpty()) {
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.empty"), true);
                return ItemInteractionResult.CONSUME;
            }
            if (held.has(ModDataComponents.FERMENTED.get())) {
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.already_fermented"), true);
                return ItemInteractionResult.CONSUME;
            }
            barrel.startFermentation();
            // Flag 3 updates neighbours and sends the new state to clients, so the FERMENTING
            // change is seen on both sides.
            level.setBlock(pos, state.setValue(FERMENTING, true), 3);
            return ItemInteractionResult.CONSUME;
        }

        // Any other item falls through to useWithoutItem.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        var be = level.getBlockEntity(pos);
        if (!(be instanceof FermentationBarrelBlockEntity barrel)) return InteractionResult.FAIL;

        // Readiness is checked before FERMENTING, so a finished barrel is emptied even while the
        // flag is still set; spoilage is captured before takeResult so the message matches what
        // was collected.
        if (barrel.isReady()) {
            boolean spoiled = barrel.isSpoiled();
            ItemStack result = barrel.takeResult();
            player.getInventory().placeItemBackInInventory(result);
            if (state.getValue(FERMENTING)) {
                level.setBlock(pos, state.setValue(FERMENTING, false), 3);
            }
            player.displayClientMessage(Component.translatable(spoiled
                    ? "block.quasium.fermentation_barrel.collected_spoiled"
                    : "block.quasium.fermentation_barrel.collected_ready"), true);
            return InteractionResult.SUCCESS;
        }

        if (state.getValue(FERMENTING)) {
            // Ticks are turned into seconds at 20 per second; e.g. total 2400 and progress 600
            // shows 90, and the max keeps overrun progress at 0.
            int seconds = Math.max(0, (barrel.getFermentationTotalTime() - barrel.getFermentationProgress()) / 20);
            player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.progress", seconds), true);
            return InteractionResult.SUCCESS;
        }

        ItemStack held = barrel.getItemHandler().getStackInSlot(0);
        if (!held.isEmpty()) {
            // Shift-click returns the whole stored stack and clears the slot; this runs only when
            // the barrel is neither ready nor fermenting.
            if (player.isShiftKeyDown()) {
                player.getInventory().placeItemBackInInventory(held.copy());
                barrel.getItemHandler().setStackInSlot(0, ItemStack.EMPTY);
                return InteractionResult.SUCCESS;
            }
            // Fermented contents that are not yet ready make a plain click do nothing, though it
            // still reports success.
            if (!held.has(ModDataComponents.FERMENTED.get())) {
                barrel.startFermentation();
                level.setBlock(pos, state.setValue(FERMENTING, true), 3);
                player.displayClientMessage(Component.translatable("block.quasium.fermentation_barrel.started"), true);
            }
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Changes that keep the same block, such as toggling FERMENTING, must not drop the
        // contents; only a real replacement or removal does.
        if (state.getBlock() != newState.getBlock()) {
            var be = level.getBlockEntity(pos);
            if (be instanceof FermentationBarrelBlockEntity barrel) {
                ItemStack stack = barrel.getItemHandler().getStackInSlot(0);
                if (!stack.isEmpty()) {
                    Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
                }
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FermentationBarrelBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the barrel; the client gets no ticker.
        if (level.isClientSide) return null;
        return createTickerHelper(type, ModBlockEntities.FERMENTATION_BARREL_BE.get(),
                (lvl, pos, st, be) -> FermentationBarrelBlockEntity.tick(lvl, pos, st, be));
    }

    @Override
    public MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds the block from its properties alone.
        return simpleCodec(FermentationBarrelBlock::new);
    }
}
