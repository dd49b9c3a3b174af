/*
 * Holds one slot of up to 16 tobacco leaves and runs a server-side countdown that turns them into
 * fermented or spoiled leaves. The handler's overrides lock the slot while fermenting and accept
 * only unfermented leaves. startFermentation fixes the run length from the sugar boosts so far.
 * tick then advances progress, and at the end stamps components on the stack, sets ready and
 * clears the FERMENTING block state. takeResult empties the slot and resets the state. Every field
 * is written under the same keys for saving and for the client update tag, and read back by
 * loadAdditional.
 */
package net.norralix.quasium.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.block.FermentationBarrelBlock;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.selection.quality.LeafQuality;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks a single tobacco batch undergoing fermentation.
 */
public class FermentationBarrelBlockEntity extends BlockEntity {

    /**
     * One-slot inventory whose overrides enforce the barrel's insertion, extraction and sync
     * rules.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // Emptying the slot also drops the sugar boosts, so the next batch starts with none;
            // takeResult relies on this because it does not reset sugarBoosts itself.
            if (getStackInSlot(0).isEmpty()) sugarBoosts = 0;
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
            }
        }

        @Override
        public int getSlotLimit(int slot) {
            // Caps the batch at 16 leaves.
            return 16;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Rejects everything while fermenting, and rejects stacks already carrying FERMENTED.
            // When the slot is occupied, only the item type is compared; components are not. An
            // empty slot takes only what TobaccoVarieties counts as a leaf.
            if (fermenting) return false;
            if (stack.has(ModDataComponents.FERMENTED.get())) return false;
            ItemStack current = getStackInSlot(slot);
            if (!current.isEmpty()) {
                return stack.getItem() == current.getItem();
            }
            return TobaccoVarieties.isLeaf(stack);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Blocks extraction only while fermenting, so finished or idle leaves can still be
            // pulled through the handler.
            if (fermenting) return ItemStack.EMPTY;
            return super.extractItem(slot, amount, simulate);
        }
    };

    private boolean fermenting = false;
    private boolean ready = false;
    private boolean spoiled = false;
    private int fermentationProgress = 0;
    /**
     * Default run length in ticks; takeResult restores it.
     */
    private int fermentationTotalTime = 1200;
    private int spoilGraceTime = 1200;
    /**
     * Ranges 0 to 3, because addSugar refuses a fourth boost.
     */
    private int sugarBoosts = 0;

    public FermentationBarrelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FERMENTATION_BARREL_BE.get(), pos, state);
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public boolean isFermenting() {
        return fermenting;
    }

    public int getFermentationProgress() {
        return fermentationProgress;
    }

    public int getFermentationTotalTime() {
        return fermentationTotalTime;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSpoiled() {
        return spoiled;
    }

    /**
     * True when two leaf stacks are part of the same batch. Compares identity
     * components, ignoring the mutable drying process fields.
     */
    public static boolean sameBatch(ItemStack inside, ItemStack leaves) {
        // An empty barrel matches any leaves.
        if (inside.isEmpty()) return true;
        // Both sides are normalised, so stack size and the drying counters never affect the match.
        return ItemStack.isSameItemSameComponents(withoutDryingCounters(inside), withoutDryingCounters(leaves));
    }

    private static ItemStack withoutDryingCounters(ItemStack leaves) {
        // Works on a one-item copy so that removing components never alters the caller's stack.
        ItemStack copy = leaves.copyWithCount(1);
        copy.remove(ModDataComponents.DRYING_PROGRESS.get());
        copy.remove(ModDataComponents.DRYING_RATE.get());
        return copy;
    }

    /**
     * Takes the finished leaves out of the barrel when the ferment is ready,
     * clearing all fermentation state.
     */
    public ItemStack takeResult() {
        // Gives nothing until the ferment is ready; a spoiled result is returned like any other.
        if (!ready || itemHandler.getStackInSlot(0).isEmpty()) return ItemStack.EMPTY;

        // Copied before the slot is cleared. Clearing the slot fires onContentsChanged, which
        // zeroes sugarBoosts and syncs the emptied slot to clients.
        ItemStack result = itemHandler.getStackInSlot(0).copy();
        itemHandler.setStackInSlot(0, ItemStack.EMPTY);
        fermenting = false;
        ready = false;
        spoiled = false;
        fermentationProgress = 0;
        fermentationTotalTime = 1200;
        setChanged();
        return result;
    }

    public void startFermentation() {
        fermenting = true;
        ready = false;
        spoiled = false;
        fermentationProgress = 0;
        // Each boost shortens the run by 200 ticks: 0 boosts give 1200, 1 gives 1000 and 3 give
        // 600. The 600 floor equals the 3-boost value, the most addSugar allows.
        fermentationTotalTime = Math.max(600, 1200 - sugarBoosts * 200);
        setChanged();
    }

    public boolean addSugar() {
        // Refuses when the barrel is empty, already finished or spoiled, or has 3 boosts. A boost
        // given before fermenting only shortens the later run, because startFermentation reads
        // sugarBoosts.
        if (itemHandler.getStackInSlot(0).isEmpty() || ready || spoiled || sugarBoosts >= 3) return false;
        sugarBoosts++;
        // During a run the total time is already fixed, so the boost jumps progress instead. For
        // example, 900 of 1200 becomes min(1200, 1300) = 1200, and the next tick reaches 1201 and
        // finishes.
        if (fermenting) {
            // Sugar adds +400 ticks of progress (capped at the total time)
            fermentationProgress = Math.min(fermentationTotalTime, fermentationProgress + 400);
        }
        setChanged();
        return true;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, FermentationBarrelBlockEntity entity) {
        // All fermentation logic runs on the server only.
        if (level.isClientSide) return;

        // Sync blockstate when loading or if out of sync
        if (entity.fermenting && !state.getValue(FermentationBarrelBlock.FERMENTING)) {
            // Restores the FERMENTING block state if it is off while a run is active, for example
            // after a load. Flag 3 updates neighbours and notifies clients.
            level.setBlock(pos, state.setValue(FermentationBarrelBlock.FERMENTING, true), 3);
        }

        if (!entity.fermenting) return;

        // Progress counts up one per tick; a run finishes once it reaches fermentationTotalTime.
        entity.fermentationProgress++;

        // Bubbles above the barrel every second
        if (entity.fermentationProgress % 20 == 0 && level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.BUBBLE_POP,
                    pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
                    3, 0.25, 0.05, 0.25, 0.01);
        }

        if (!entity.ready && entity.fermentationProgress >= entity.fermentationTotalTime) {
            // Fermentation finished!
            ItemStack input = entity.itemHandler.getStackInSlot(0);

            boolean shouldSpoil = false;
            // Spoil chance is 15% per boost: 1 boost gives 0.15 and 3 give 0.45. A batch with no
            // sugar never spoils.
            if (entity.sugarBoosts > 0 && level.random.nextFloat() < 0.15f * entity.sugarBoosts) {
                shouldSpoil = true;
            }

            entity.spoiled = shouldSpoil;

            if (!input.isEmpty()) {
                ItemStack result = input.copy();
                // A spoiled batch gets FERMENTED set to false plus SPOILED, so isItemValid still
                // rejects it if it is put back in.
                result.set(ModDataComponents.FERMENTED.get(), !shouldSpoil);
                if (shouldSpoil) {
                    result.set(ModDataComponents.SPOILED.get(), true);
                }
                // An unadulterated ferment seasons the leaf clean
                if (entity.sugarBoosts == 0) {
                    LeafQuality.fermentedClean(result);
                }
                entity.itemHandler.setStackInSlot(0, result);
            }

            entity.fermenting = false;
            entity.ready = true;
            // Turn off blockstate
            level.setBlock(pos, state.setValue(FermentationBarrelBlock.FERMENTING, false), 3);
            level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.8f, 1.1f);
            // Pushes the new stack and flags to clients at once, rather than waiting for another
            // change.
            entity.setChangedAndSync();
        }

        // Marks the entity dirty on every fermenting tick so that progress is saved.
        entity.setChanged();
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    // ── Sync and persistence ──

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Carries the same keys as saveAdditional, so the client applies it through
        // loadAdditional.
        CompoundTag tag = new CompoundTag();
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.putBoolean("fermenting", fermenting);
        tag.putBoolean("ready", ready);
        tag.putBoolean("spoiled", spoiled);
        tag.putInt("fermentationProgress", fermentationProgress);
        tag.putInt("fermentationTotalTime", fermentationTotalTime);
        tag.putInt("sugarBoosts", sugarBoosts);
        return tag;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        fermenting = tag.getBoolean("fermenting");
        ready = tag.getBoolean("ready");
        spoiled = tag.getBoolean("spoiled");
        fermentationProgress = tag.getInt("fermentationProgress");
        // Missing keys fall back to the defaults of 1200 ticks and no boosts.
        fermentationTotalTime = tag.contains("fermentationTotalTime")
                ? tag.getInt("fermentationTotalTime") : 1200;
        sugarBoosts = tag.contains("sugarBoosts") ? tag.getInt("sugarBoosts") : 0;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.putBoolean("fermenting", fermenting);
        tag.putBoolean("ready", ready);
        tag.putBoolean("spoiled", spoiled);
        tag.putInt("fermentationProgress", fermentationProgress);
        tag.putInt("fermentationTotalTime", fermentationTotalTime);
        tag.putInt("sugarBoosts", sugarBoosts);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the contents of getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
