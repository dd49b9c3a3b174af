/*
 * Runs a single-slot shelf that dries its item one step per server tick. Tobacco leaves advance
 * toward 200% of a 1200-tick base, with the percentage and a stage kept on the stack itself. Items
 * whose drying recipe outputs jerky are swapped for that jerky at once, and the jerky then dries
 * to 150% at its own rate. Other recipe items are replaced by the recipe output once the recipe
 * time runs out. The entity's two timer fields are zeroed on every slot change and rebuilt from
 * the stack's components on the next tick. Update tags and packets carry the slot and timers to
 * clients.
 */
package net.norralix.quasium.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.TobaccoVarieties;

import org.jetbrains.annotations.Nullable;

/**
 * Timers live on the entity, but drying percentages are written onto the item stack so they
 * survive removal and reinsertion.
 */
public class DryingShelfBlockEntity extends BlockEntity {
    // Single slot holding the item being dried
    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // Zeroing the timers makes the next tick re-initialise them from whatever stack is now
            // in the slot.
            dryingProgress = 0;
            dryingTotalTime = 0;
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
            }
        }

        @Override
        public int getSlotLimit(int slot) {
            // One item at a time, so drying progress always belongs to exactly one item.
            return 1;
        }
    };

    private int dryingProgress = 0;

    // The target time for the current drying stage
    private int dryingTotalTime = 0;

    public DryingShelfBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.DRYING_SHELF_BE.get(), pos, blockState);
    }

    public ItemStackHandler getItemHandler() {
        return this.itemHandler;
    }

    public int getDryingProgress() {
        return this.dryingProgress;
    }

    public int getDryingTotalTime() {
        return this.dryingTotalTime;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, DryingShelfBlockEntity blockEntity) {
        if (level.isClientSide) return;
        // This is the stored stack itself, so setting components on it changes the slot contents
        // without calling onContentsChanged, and the timers are not reset.
        ItemStack itemstack = blockEntity.itemHandler.getStackInSlot(0);

        if (itemstack.isEmpty()) {
            if (blockEntity.dryingProgress > 0) {
                blockEntity.dryingProgress = 0;
                blockEntity.dryingTotalTime = 0;
                blockEntity.setChanged();
            }
            return;
        }

        // Fresh leaf -> Start drying
        boolean isLeaves = TobaccoVarieties.isLeaf(itemstack);
        if (isLeaves) {
            // On first tick the timer resumes from the stored percentage: 50% gives 600 of 1200
            // ticks.
            if (blockEntity.dryingTotalTime == 0) {
                int baseTime = 1200;
                blockEntity.dryingTotalTime = baseTime;

                int savedPercentage = itemstack.getOrDefault(ModDataComponents.DRYING_PROGRESS.get(), 0);
                blockEntity.dryingProgress = (int)((savedPercentage / 100f) * blockEntity.dryingTotalTime);

                if (!itemstack.has(ModDataComponents.DRYING_STAGE.get())) {
                    itemstack.set(ModDataComponents.DRYING_STAGE.get(), 1);
                }
            }

            // Capped at twice the base time, so leaf percentages top out at 200.
            blockEntity.dryingProgress = Math.min(blockEntity.dryingProgress + 1, blockEntity.dryingTotalTime * 2);
            // At 1200 ticks the leaf reaches 100% and stage 2; at 1680 ticks it reaches 140% and
            // stage 3.
            int percentage = blockEntity.dryingTotalTime > 0 ? (int)(((float)blockEntity.dryingProgress / blockEntity.dryingTotalTime) * 100f) : 0;
            itemstack.set(ModDataComponents.DRYING_PROGRESS.get(), percentage);
            int newStage = 1;
            if (percentage >= 100) newStage = 2;
            if (percentage >= 140) newStage = 3;

            int oldStage = itemstack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0);
            // Clients are updated only when the stage changes; the per-tick percentage is just
            // saved.
            if (oldStage != newStage) {
                itemstack.set(ModDataComponents.DRYING_STAGE.get(), newStage);
                level.sendBlockUpdated(pos, state, state, 3);
            }
            blockEntity.setChanged();
            return;
        }

        // Items whose recipe yields jerky are converted to it right away
        net.norralix.quasium.recipe.DryingRecipes.DryingRecipe dryingRecipe =
                net.norralix.quasium.recipe.DryingRecipes.find(itemstack);

        // setStackInSlot fires onContentsChanged, which zeroes the timers for the new jerky stack.
        if (dryingRecipe != null && dryingRecipe.output().get() instanceof net.norralix.quasium.item.JerkyItem jerkyType) {
            // Replace with the matching jerky variant immediately
            ItemStack jerkyStack = new ItemStack(jerkyType, 1);
            jerkyStack.set(ModDataComponents.DRYING_PROGRESS.get(), 0);
            jerkyStack.set(ModDataComponents.DRYING_RATE.get(), jerkyType.getDryingTime());

            blockEntity.itemHandler.setStackInSlot(0, jerkyStack);
            // Reassigned so the jerky branch below starts drying in this same tick.
            itemstack = jerkyStack;
        }

        // Jerky keeps drying up to 150%
        boolean isJerky = itemstack.getItem() instanceof net.norralix.quasium.item.JerkyItem;
        if (isJerky) {
            net.norralix.quasium.item.JerkyItem jerkyType = (net.norralix.quasium.item.JerkyItem) itemstack.getItem();
            int percentage = itemstack.getOrDefault(ModDataComponents.DRYING_PROGRESS.get(), 0);
            int dryingRate = itemstack.getOrDefault(ModDataComponents.DRYING_RATE.get(), jerkyType.getDryingTime());

            boolean isFullyProcessed = percentage >= 150;

            if (!isFullyProcessed) {
                if (blockEntity.dryingTotalTime == 0) {
                    // Resumes from the stored percentage: 60% at a rate of 2000 gives 1200 ticks.
                    blockEntity.dryingProgress = (percentage * dryingRate) / 100;
                    blockEntity.dryingTotalTime = dryingRate;
                }

                // 150% of the rate, for example 3000 ticks when the rate is 2000.
                int maxAllowedTicks = (dryingRate * 150) / 100;
                blockEntity.dryingProgress = Math.min(maxAllowedTicks, blockEntity.dryingProgress + 1);
                // Math.max guards against dividing by a zero rate.
                int newPercentage = Math.min(150, (blockEntity.dryingProgress * 100) / Math.max(1, dryingRate));

                itemstack.set(ModDataComponents.DRYING_PROGRESS.get(), newPercentage);

                blockEntity.dryingTotalTime = dryingRate;

                blockEntity.setChanged();

                // Clients are only updated when the whole-number percentage moves.
                if (newPercentage != percentage) {
                    level.sendBlockUpdated(pos, state, state, 3);
                }
            }

            return;
        }

        // Items with no recipe just sit on the shelf and clear any leftover timer.
        if (dryingRecipe == null) {
            if (blockEntity.dryingProgress > 0) {
                blockEntity.dryingProgress = 0;
                blockEntity.dryingTotalTime = 0;
                blockEntity.setChanged();
            }
            return;
        }

        // Initialize timer if this is the first frame for this stage
        if (blockEntity.dryingTotalTime == 0) {
            blockEntity.dryingTotalTime = dryingRecipe.dryingTime();
            blockEntity.dryingProgress = 0;
        }

        // Count upwards towards the target
        blockEntity.dryingProgress++;

        // The output replaces the input; setStackInSlot also zeroes the timers through
        // onContentsChanged.
        if (blockEntity.dryingProgress >= blockEntity.dryingTotalTime) {
            ItemStack dried = new ItemStack(dryingRecipe.output().get(), 1);
            blockEntity.itemHandler.setStackInSlot(0, dried);

            // We set both to 0 so the NEXT item triggers the init logic
            blockEntity.dryingProgress = 0;
            blockEntity.dryingTotalTime = 0;
        }

        blockEntity.setChanged();
    }

    /**
     * Uses the same keys as saveAdditional, so the client reads this tag through loadAdditional.
     */
    public net.minecraft.nbt.CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();

        tag.put("inventory", this.itemHandler.serializeNBT(registries));
        tag.putInt("dryingProgress", this.dryingProgress);
        tag.putInt("dryingTotalTime", this.dryingTotalTime);

        return tag;
    }

    @Override
    protected void loadAdditional(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        this.dryingProgress = tag.getInt("dryingProgress");
        this.dryingTotalTime = tag.getInt("dryingTotalTime");
    }

    @Override
    protected void saveAdditional(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", this.itemHandler.serializeNBT(registries));
        tag.putInt("dryingProgress", this.dryingProgress);
        tag.putInt("dryingTotalTime", this.dryingTotalTime);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Sends the update tag to clients whenever sendBlockUpdated is called for this block.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
