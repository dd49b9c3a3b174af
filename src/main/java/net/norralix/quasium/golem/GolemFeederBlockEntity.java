package net.norralix.quasium.golem;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A feed mark with a food store. Golems walk here to eat, one at a time;
 * {@link #eater} holds the seat. The {@link GolemFeederBlock#FILLED} state
 * shows whether any food is stored.
 */
public class GolemFeederBlockEntity extends SmokeMarkBlockEntity {

    public static final int SLOTS = 9;
    /** How long a seat stays held after each successful {@link #seat} call. */
    private static final int SEAT_TICKS = 60;

    /**
     * Inserts accept only stacks GolemMood.Food recognises.
     */
    private final ItemStackHandler food = new ItemStackHandler(SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return GolemMood.Food.of(stack) != null;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Every slot change saves the entity and refreshes the FILLED state.
            setChanged();
            showApples();
        }
    };

    /** Who is eating right now, and until when the seat is theirs. */
    @Nullable
    private UUID eater;
    private long seatedUntil;

    public GolemFeederBlockEntity(BlockPos pos, BlockState state) {
        super(MarkBlocks.FEEDER_BE.get(), pos, state);
    }

    public ItemStackHandler food() {
        return food;
    }

    public boolean isEmpty() {
        for (int i = 0; i < SLOTS; i++) if (!food.getStackInSlot(i).isEmpty()) return false;
        return true;
    }

    /** The golem in the seat — expired seats read as empty. */
    @Nullable
    public UUID eater() {
        // An expired seat reads as empty here, but the field keeps its value until another seat()
        // overwrites it.
        return level != null && level.getGameTime() < seatedUntil ? eater : null;
    }

    /** Whether {@code golem} may eat now; if so, claims or renews the seat.
     *  Fails while another golem holds an unexpired seat. */
    boolean seat(UUID golem, long now) {
        // The holder renews and anyone may take an expired seat. At now = 100 the seat is held
        // until 160.
        if (eater != null && !eater.equals(golem) && now < seatedUntil) return false;
        eater = golem;
        seatedUntil = now + SEAT_TICKS;
        return true;
    }

    void leave(UUID golem) {
        // Only the holder can clear the seat. The equals call also handles an empty seat.
        if (golem.equals(eater)) eater = null;
    }

    /** Drops the stored food into the world. */
    void dropFood() {
        // The slots are not cleared here.
        for (int i = 0; i < SLOTS; i++)
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), food.getStackInSlot(i));
    }

    /** Keeps the FILLED block state in step with the slots; server side only. */
    private void showApples() {
        // Also skips while no level is set, as during loading.
        if (level == null || level.isClientSide()) return;
        BlockState state = getBlockState();
        boolean filled = !isEmpty();
        // Writes the state only when it differs, to avoid needless block updates.
        if (state.getValue(GolemFeederBlock.FILLED) != filled)
            level.setBlock(worldPosition, state.setValue(GolemFeederBlock.FILLED, filled), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the food is saved. The seat resets on reload.
        tag.put("Food", food.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        food.deserializeNBT(registries, tag.getCompound("Food"));
    }
}
