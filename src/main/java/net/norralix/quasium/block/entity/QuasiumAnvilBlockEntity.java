package net.norralix.quasium.block.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.recipe.AnvilRecipes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An anvil with three one-item input slots. A player who meets a recipe's requirements strikes it
 * repeatedly, and the final required hit consumes the inputs and yields the output.
 */
public class QuasiumAnvilBlockEntity extends BlockEntity {
    /**
     * Swings dealt so far toward the active recipe's {@code hitsRequired}.
     * Runs from 0 up; reset when a recipe is crafted.
     */
    private int hitCount = 0;

    public int getHitCount() { return hitCount; }
    public void incrementHitCount() { hitCount++; setChanged(); }
    public void resetHitCount() { hitCount = 0; setChanged(); }

    /**
     * The three input slots, one item each.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(3) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
            }
        }

        // Together with isItemValid, this caps every slot at a single item, so a craft always uses
        // one of each input.
        public int getSlotLimit(int slot) { return 1; }

        // Only an empty slot accepts an item
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return getStackInSlot(slot).isEmpty();
        }
    };

    public QuasiumAnvilBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.QUASIUM_ANVIL_BE.get(), pos, blockState);
    }

    public ItemStackHandler getItemHandler() {
        return this.itemHandler;
    }

    /**
     * Outcome of a readiness check or of a strike.
     */
    public enum Strike {
        /** The inputs match no recipe. */
        NO_RECIPE,
        /** A recipe matches, but this player hasn't studied it yet. */
        UNSTUDIED,
        /** Studied, but the recipe doesn't allow the player's kaif value. */
        LOW_KAIF,
        /** The recipe already has all the hits it requires. */
        MAXED,
        /** The player can swing. */
        READY,
        /** A swing landed and the recipe isn't finished yet. */
        HIT,
        /** The final swing crafted the output. */
        CRAFTED
    }

    /**
     * Whether this player can swing here: a recipe matches, this player has studied it, the recipe allows
     * their kaif value, and hits remain.
     */
    public Strike readiness(Player striker) {
        var recipe = this.getCurrentRecipe();
        if (recipe == null) return Strike.NO_RECIPE;
        if (!recipe.studiedBy(striker)) return Strike.UNSTUDIED;
        if (!recipe.allows(PlayerKaifData.getKaifValue(striker))) return Strike.LOW_KAIF;
        // Checks run in this order. A player who hasn't studied the recipe gets UNSTUDIED even if
        // their kaif value would also fail.
        return this.hitCount < recipe.hitsRequired() ? Strike.READY : Strike.MAXED;
    }

    /**
     * Re-tests {@link #readiness}, deals one blow, plays the anvil sound, and crafts on the final one.
     * {@code onHit} runs for every blow dealt; {@code output} receives the crafted item.
     */
    public Strike strike(Player striker, Runnable onHit, Consumer<ItemStack> output) {
        // Re-checked here because the slots, the player's studies or their kaif value may have
        // changed since an earlier readiness call.
        Strike readiness = this.readiness(striker);
        if (readiness != Strike.READY) return readiness;
        // Not null here, since readiness returned READY only when a recipe matched.
        AnvilRecipes.AnvilRecipe recipe = this.getCurrentRecipe();
        // onHit runs before the count goes up, so it sees the hit count from before this blow.
        onHit.run();
        this.level.playSound(null, this.worldPosition, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1f, 1f);
        this.incrementHitCount();
        // Example: with hitsRequired 3, the first two blows return HIT and the third crafts.
        if (this.hitCount < recipe.hitsRequired()) return Strike.HIT;
        // Inputs are cleared before the output is handed over, and the count is reset after, so
        // the next recipe starts from zero.
        for (int i = 0; i < this.itemHandler.getSlots(); i++) this.itemHandler.setStackInSlot(i, ItemStack.EMPTY);
        output.accept(new ItemStack(recipe.output().get()));
        this.resetHitCount();
        return Strike.CRAFTED;
    }

    public AnvilRecipes.AnvilRecipe getCurrentRecipe() {
        List<ItemStack> itemStacks = new ArrayList<>();

        // Get all items in item handler
        for (int i = 0; i < this.itemHandler.getSlots(); i++) {
            itemStacks.add(this.itemHandler.getStackInSlot(i));
        }

        // Returns null when the three stacks, empty ones included, match no recipe.
        return AnvilRecipes.find(itemStacks);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", this.itemHandler.serializeNBT(registries));
        tag.putInt("HitCount", this.hitCount);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        this.hitCount = tag.getInt("HitCount");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The client gets the inputs and the hit count under the same keys as the saved data.
        tag.put("inventory", this.itemHandler.serializeNBT(registries));
        tag.putInt("HitCount", this.hitCount);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
