/*
 * Presents a soaking bowl to automation as three slots: result, empties and a write-only input.
 * The result slot is a view of the bowl's finished item, and empties is read from the bowl's own
 * handler. Insertion is allowed only while the bowl is idle and takes one item per call. An
 * inserted item becomes bowl state (leaf, molasses or essence). Liquid bottles leave an empty
 * glass bottle in empties. Once an insertion leaves the bowl ready to soak, it starts stirring.
 */
package net.norralix.quasium.block.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;

/**
 * The slot-by-slot automation rules for the {@link SoakingBowlBlockEntity}: one input slot
 * for fermented leaf and liquid bottles, and extractable empties and finished result slots.
 */
public final class BowlAutomation implements IItemHandler {
    /** Exposed slot indices. */
    public static final int RESULT = 0;
    /**
     * This index is also used directly on the bowl's own handler, so it must match the bowl's slot
     * layout.
     */
    public static final int EMPTIES = 1;
    public static final int INPUT = 2;

    /** Millibuckets of molasses one bottle adds to the bowl. */
    private static final int MOLASSES_MB = 5;

    /**
     * The most essence a single bottle may carry to be accepted.
     */
    private static final int LIQUID_CAP_MB = 20;
    /**
     * Assumed for an essence bottle whose item lacks an amount component.
     */
    private static final int ESSENCE_DEFAULT_MB = 20;
    private final SoakingBowlBlockEntity bowl;

    public BowlAutomation(SoakingBowlBlockEntity bowl) {
        this.bowl = bowl;
    }

    public static boolean liquid(ItemStack stack) {
        return stack.is(ModItems.MOLASSES_BOTTLE.get()) || stack.is(ModItems.ESSENCE_BOTTLE.get());
    }

    public boolean idle() {
        // The bowl is idle only when it is not soaking, holds no result and has no catalyst;
        // isItemValid rejects every input otherwise.
        return !bowl.isSoaking() && !bowl.holdsResult() && bowl.getCatalyst().isEmpty();
    }

    public boolean hasLeaf() {
        return bowl.getTobaccoGrams() > 0;
    }

    public boolean hasLiquid() {
        return bowl.getMolassesMb() + bowl.getEssenceMb() > 0;
    }

    private ItemStackHandler slots() {
        return bowl.getItemHandler();
    }

    // IItemHandler ------------------------------------------------------------

    @Override
    public int getSlots() {
        return 3;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // The result shows only once the bowl is ready, and the input slot always reads empty, so
        // automation cannot see what was poured.
        if (slot == RESULT) return bowl.isReady() ? bowl.getResultItem() : ItemStack.EMPTY;
        if (slot == EMPTIES) return slots().getStackInSlot(EMPTIES);
        return ItemStack.EMPTY;
    }

    /** Takes a single item that {@link #isItemValid} lets through. */
    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        if (!simulate) pourIn(stack);
        // Exactly one item is used per call, so inserting a stack of 3 returns 2; simulate returns
        // the same remainder without changing the bowl.
        return stack.copyWithCount(stack.getCount() - 1);
    }

    /** Only the result and empties can be extracted, never the input slot. */
    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0) return ItemStack.EMPTY;
        if (slot == RESULT) {
            // A result counts only when the bowl is both ready and holding it.
            if (!bowl.isReady() || !bowl.holdsResult()) return ItemStack.EMPTY;
            return simulate ? bowl.getResultItem().copy() : bowl.takeResult();
        }
        if (slot != EMPTIES) return ItemStack.EMPTY;

        ItemStack empties = slots().getStackInSlot(EMPTIES);
        // With 5 empties and a request for 8, taken is 5 and the slot is left with 0.
        int taken = Math.min(amount, empties.getCount());
        if (taken <= 0) return ItemStack.EMPTY;
        if (!simulate) slots().setStackInSlot(EMPTIES, empties.copyWithCount(empties.getCount() - taken));

        return empties.copyWithCount(taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        // The input limit of 1 matches insertItem using a single item per call.
        return slot == INPUT ? 1 : slots().getSlotLimit(EMPTIES);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        if (slot != INPUT || !idle()) return false;
        // Leaf is accepted whenever no leaf is present, with or without liquid already in the
        // bowl.
        if (TobaccoAutomation.fermentedLeaf(stack)) return !hasLeaf();
        // Any molasses or essence already present blocks both kinds of bottle.
        if (!liquid(stack) || hasLiquid()) return false;
        // The bottle must fit the liquid cap and its empty must fit the empties slot.
        return essence(stack) <= LIQUID_CAP_MB && emptiesRoom();
    }

    private boolean emptiesRoom() {
        // Strictly below the limit, so there is room for the one empty bottle that pourIn adds.
        return slots().getStackInSlot(EMPTIES).getCount() < slots().getSlotLimit(EMPTIES);
    }

    private static int essence(ItemStack bottle) {
        // Molasses bottles count as 0 here, so they always pass the liquid cap check.
        if (!bottle.is(ModItems.ESSENCE_BOTTLE.get())) return 0;
        return bottle.getOrDefault(ModDataComponents.ESSENCE_AMOUNT.get(), ESSENCE_DEFAULT_MB);
    }

    private void pourIn(ItemStack stack) {
        if (TobaccoAutomation.fermentedLeaf(stack)) {
            bowl.addLeaf(stack);
        } else {
            if (stack.is(ModItems.MOLASSES_BOTTLE.get())) {
                bowl.setMolassesMb(bowl.getMolassesMb() + MOLASSES_MB);
            } else {
                // An essence bottle without a type component is recorded as "unknown".
                bowl.addEssence(stack.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "unknown"), essence(stack));
            }
            ItemStack empties = slots().getStackInSlot(EMPTIES);
            // The slot is rewritten as glass bottles with one more than its previous count.
            slots().setStackInSlot(EMPTIES, new ItemStack(Items.GLASS_BOTTLE, empties.getCount() + 1));
        }

        // Checked after every pour, so soaking starts on the insertion that completes the bowl's
        // requirements.
        if (bowl.canStartSoaking()) bowl.stir();
    }
}
