/*
 * Runs a heater with 15 slots (0 to 14) for the mod's charcoal pieces and slot 15 for vanilla
 * charcoal fuel. Each server tick counts down the burn time, burns a new fuel item only when some
 * piece still needs heat, then heats or cools every piece's CharcoalData. While the heater burns,
 * each piece also loses remaining ticks, and a piece is removed when they run out. Clients are
 * synced on a removal or a fuel use, when burning starts or stops, and every 10 ticks while
 * active. The menu opens a HeaterMenu, and drops spills all 16 slots.
 */
package net.norralix.quasium.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.CharcoalItem;
import net.norralix.quasium.screen.HeaterMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HeaterBlockEntity extends BlockEntity implements MenuProvider {
    public static final int CHARCOAL_SLOTS = 15;
    public static final int FUEL_SLOT = 15;
    public static final int TOTAL_SLOTS = 16;
    /**
     * One vanilla charcoal keeps the heater burning for 1600 ticks.
     */
    public static final int FUEL_BURN_TIME = 1600;

    private int fuelBurnTimeRemaining = 0;

    private final ItemStackHandler itemHandler = new ItemStackHandler(TOTAL_SLOTS) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // The fuel slot takes only vanilla charcoal; every other slot takes only the mod's
            // CharcoalItem pieces.
            if (slot == FUEL_SLOT) {
                return stack.getItem() == Items.CHARCOAL;
            }
            return stack.getItem() instanceof CharcoalItem;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Only the server marks the entity dirty on inventory edits.
            if (level != null && !level.isClientSide()) {
                setChanged();
            }
        }
    };

    public HeaterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HEATER_BE.get(), pos, state);
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public int getFuelBurnTimeRemaining() {
        return fuelBurnTimeRemaining;
    }

    public int getFuelBurnTimeMax() {
        return FUEL_BURN_TIME;
    }

    // ── Ticking logic ──

    public static void tick(Level level, BlockPos pos, BlockState state, HeaterBlockEntity be) {
        if (level.isClientSide()) return;

        // Decrement fuel
        if (be.fuelBurnTimeRemaining > 0) {
            // Counting down before the refuel check lets fuel at 1 reach 0 and be replaced in the
            // same tick, with no gap in burning.
            be.fuelBurnTimeRemaining--;
        }

        // Check if there is any charcoal that still needs heating
        boolean hasCoalToHeat = false;
        for (int i = 0; i < FUEL_SLOT; i++) {
            ItemStack s = be.itemHandler.getStackInSlot(i);
            if (!s.isEmpty() && s.getItem() instanceof CharcoalItem csh) {
                // A piece without data is treated as fresh: full max ticks and 0% heat.
                ModDataComponents.CharcoalData cd = s.getOrDefault(
                        ModDataComponents.CHARCOAL_DATA.get(),
                        new ModDataComponents.CharcoalData(csh.getSize(), csh.getSize().getMaxTicks(), 0.0f)
                );
                // A piece needs heat while it is under 100% and still has ticks left; the first
                // such piece is enough.
                if (cd.heatingProgress() < 100.0f && cd.remainingTicks() > 0) {
                    hasCoalToHeat = true;
                    break;
                }
            }
        }

        boolean structuralChange = false;

        // Consume fuel if no more is burning and there is a coal stack
        if (be.fuelBurnTimeRemaining <= 0 && hasCoalToHeat && FUEL_SLOT < be.itemHandler.getSlots()) {
            ItemStack fuelStack = be.itemHandler.getStackInSlot(FUEL_SLOT);
            if (fuelStack.getItem() == Items.CHARCOAL && !fuelStack.isEmpty()) {
                // shrink edits the stored stack directly and does not fire onContentsChanged, so
                // the dirty mark and the structural sync are triggered here.
                fuelStack.shrink(1);
                be.fuelBurnTimeRemaining += FUEL_BURN_TIME;
                be.setChanged();
                structuralChange = true;
            }
        }

        // Read after refuelling, so a freshly burned item heats the pieces in this same tick.
        boolean isHeating = be.fuelBurnTimeRemaining > 0;
        boolean changed = false;

        // Process charcoal slots
        for (int i = 0; i < FUEL_SLOT; i++) {
            ItemStack stack = be.itemHandler.getStackInSlot(i);
            if (stack.isEmpty() || !(stack.getItem() instanceof CharcoalItem item)) continue;

            ModDataComponents.CharcoalData data = stack.getOrDefault(
                    ModDataComponents.CHARCOAL_DATA.get(),
                    new ModDataComponents.CharcoalData(item.getSize(), item.getSize().getMaxTicks(), 0.0f)
            );

            float newProgress = data.heatingProgress();
            int newRemaining = data.remainingTicks();

            if (isHeating) {
                // Heat it up: full heating time is max_burn_ticks / 3
                if (newProgress < 100.0f) {
                    // Full heating takes a third of the piece's max ticks. For example, 3000 max
                    // ticks give 1000 ticks at 0.1% per tick.
                    int heatingTime = item.getSize().getMaxTicks() / 3;
                    float progressPerTick = 100.0f / heatingTime;
                    newProgress = Math.min(100.0f, newProgress + progressPerTick);
                }

                // Remaining ticks drop only while burning, even once a piece is at 100%.
                if (newRemaining > 0) {
                    newRemaining--;
                }
            } else {
                // Cool it down: full cooling time is (2 * max_burn_ticks) / 3
                if (newProgress > 0.0f) {
                    // Cooling takes twice as long as heating. For example, 3000 max ticks give
                    // 2000 ticks at 0.05% per tick.
                    int coolingTime = (item.getSize().getMaxTicks() / 3) * 2;
                    float coolingPerTick = 100.0f / coolingTime;
                    newProgress = Math.max(0.0f, newProgress - coolingPerTick);
                }
            }

            // The component is replaced only when a value changed, which keeps idle, cold pieces
            // from marking the entity dirty.
            if (newProgress != data.heatingProgress() || newRemaining != data.remainingTicks()) {
                ModDataComponents.CharcoalData newData = new ModDataComponents.CharcoalData(
                        data.size(),
                        newRemaining,
                        newProgress
                );
                stack.set(ModDataComponents.CHARCOAL_DATA.get(), newData);
                changed = true;
            }

            // A piece with no ticks left is used up and leaves its slot.
            if (newRemaining <= 0) {
                be.itemHandler.setStackInSlot(i, ItemStack.EMPTY);
                changed = true;
                structuralChange = true;
            }
        }

        if (changed) {
            be.setChanged();
        }

        // True when burning has started or stopped since the last sync. lastSyncedFuelTime starts
        // at -1, so an idle heater (fuel 0) also counts as changed on its first tick and syncs at
        // once.
        boolean fuelEdge = (be.fuelBurnTimeRemaining == 0) != (be.getLastSyncedFuelTime() == 0);
        // Throttles routine updates to every 10 game ticks, and only while something changed or
        // the heater burns.
        boolean periodic = (level.getGameTime() % 10 == 0) && (changed || isHeating);

        if (structuralChange || fuelEdge || periodic) {
            level.sendBlockUpdated(pos, state, state, 3);
            // Records the fuel value just sent, for the next fuelEdge comparison.
            be.markFuelSynced();
        }
    }

    // ── Sync helpers ──

    private int lastSyncedFuelTime = -1;

    public int getLastSyncedFuelTime() {
        return lastSyncedFuelTime;
    }

    public void markFuelSynced() {
        lastSyncedFuelTime = fuelBurnTimeRemaining;
    }

    // ── Persistence ──

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // lastSyncedFuelTime is not saved; it is back at -1 after a load, which forces a sync on
        // the first tick.
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.putInt("FuelBurnTimeRemaining", fuelBurnTimeRemaining);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        fuelBurnTimeRemaining = tag.getInt("FuelBurnTimeRemaining");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Uses the same keys as saveAdditional, so clients read it through loadAdditional.
        CompoundTag tag = new CompoundTag();
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.putInt("FuelBurnTimeRemaining", fuelBurnTimeRemaining);
        return tag;
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ── MenuProvider ──

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.quasium.heater");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new HeaterMenu(containerId, playerInventory, this);
    }

    public void drops() {
        // Copies the stacks into a plain container because Containers.dropContents takes a
        // Container rather than an item handler.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.setItem(i, itemHandler.getStackInSlot(i));
        }
        Containers.dropContents(this.level, this.worldPosition, inventory);
    }
}
