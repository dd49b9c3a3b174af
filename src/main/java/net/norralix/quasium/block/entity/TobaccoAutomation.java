/*
 * Provides leaf-state predicates and wraps drying shelves and fermentation barrels as one-slot
 * IItemHandlers for automated item transfer. The predicates sort leaves by drying stage and
 * fermentation flags. The shelf wrapper takes only items that still need drying and releases them
 * only once they are dry. The barrel wrapper takes dried leaves of the same batch, starts
 * fermentation on a real insert and gives out leaves only when the barrel reports ready.
 */
package net.norralix.quasium.block.entity;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.JerkyItem;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.recipe.DryingRecipes;

public final class TobaccoAutomation {
    /**
     * Drying stage at which a leaf counts as dried. freshLeaf and driedLeaf split unfermented
     * leaves on this value.
     */
    private static final int DRIED = 2;

    private TobaccoAutomation() {}

    public static boolean freshLeaf(ItemStack stack) {
        return TobaccoVarieties.isLeaf(stack)
                && !stack.has(ModDataComponents.FERMENTED.get())
                && stack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0) < DRIED;
    }

    public static boolean driedLeaf(ItemStack stack) {
        return TobaccoVarieties.isLeaf(stack)
                && !stack.has(ModDataComponents.FERMENTED.get())
                && stack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0) >= DRIED;
    }

    /**
     * A fermented leaf counts only while it is not spoiled.
     */
    public static boolean fermentedLeaf(ItemStack stack) {
        return TobaccoVarieties.isLeaf(stack)
                && Boolean.TRUE.equals(stack.getOrDefault(ModDataComponents.FERMENTED.get(), false))
                && !Boolean.TRUE.equals(stack.getOrDefault(ModDataComponents.SPOILED.get(), false));
    }

    /**
     * Jerky is judged by its drying progress (below 150 still needs drying). Other items need
     * drying if they are fresh leaves or valid drying-recipe inputs.
     */
    static boolean needsDrying(ItemStack stack) {
        if (stack.getItem() instanceof JerkyItem) {
            return stack.getOrDefault(ModDataComponents.DRYING_PROGRESS.get(), 0) < 150;
        }
        return freshLeaf(stack) || DryingRecipes.isValidInput(stack);
    }

    /**
     * Leaves are done at stage DRIED or later. Other items are done once needsDrying no longer
     * accepts them. An empty slot is never done, so extraction from an empty shelf yields nothing.
     */
    static boolean doneDrying(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (TobaccoVarieties.isLeaf(stack)) {
            return stack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0) >= DRIED;
        }
        return !needsDrying(stack);
    }

    public static IItemHandler shelf(DryingShelfBlockEntity shelf) {
        ItemStackHandler slot = shelf.getItemHandler();
        return new OneSlot() {
            @Override
            public ItemStack getStackInSlot(int index) {
                return slot.getStackInSlot(0);
            }

            @Override
            public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
                // The shelf is filled only when empty, so a second item is refused even if it
                // could stack.
                if (!needsDrying(stack) || !slot.getStackInSlot(0).isEmpty()) {
                    return stack;
                }
                return slot.insertItem(0, stack, simulate);
            }

            @Override
            public ItemStack extractItem(int index, int amount, boolean simulate) {
                // Items stay locked on the shelf until they finish drying.
                if (!doneDrying(slot.getStackInSlot(0))) {
                    return ItemStack.EMPTY;
                }
                return slot.extractItem(0, amount, simulate);
            }

            @Override
            public int getSlotLimit(int index) {
                return 1;
            }

            @Override
            public boolean isItemValid(int index, ItemStack stack) {
                return needsDrying(stack);
            }
        };
    }

    public static IItemHandler barrel(FermentationBarrelBlockEntity barrel) {
        ItemStackHandler slot = barrel.getItemHandler();
        return new OneSlot() {
            @Override
            public ItemStack getStackInSlot(int index) {
                return slot.getStackInSlot(0);
            }

            @Override
            public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
                ItemStack inside = slot.getStackInSlot(0);
                if (!isItemValid(index, stack)) {
                    return stack;
                }
                // The slot accepts only up to its limit. For example, with a limit of 16, 10
                // inside and 8 offered, 6 move and a stack of 2 is returned. Nothing changes in
                // simulate mode.
                int moved = Math.min(stack.getCount(), slot.getSlotLimit(0) - inside.getCount());
                if (moved <= 0) {
                    return stack;
                }
                if (!simulate) {
                    // When the slot already holds leaves, the existing stack's data is kept and
                    // only its count grows.
                    slot.setStackInSlot(0, (inside.isEmpty() ? stack : inside).copyWithCount(inside.getCount() + moved));
                    barrel.startFermentation();
                }
                return stack.copyWithCount(stack.getCount() - moved);
            }

            @Override
            public ItemStack extractItem(int index, int amount, boolean simulate) {
                ItemStack inside = slot.getStackInSlot(0);
                if (!barrel.isReady() || inside.isEmpty() || amount <= 0) {
                    return ItemStack.EMPTY;
                }
                // A partial take goes through the slot directly. Taking the whole stack goes
                // through barrel.takeResult so the barrel runs its own take logic; in simulate
                // mode a copy is returned instead.
                if (amount < inside.getCount()) {
                    return slot.extractItem(0, amount, simulate);
                }
                return simulate ? inside.copy() : barrel.takeResult();
            }

            @Override
            public int getSlotLimit(int index) {
                return slot.getSlotLimit(0);
            }

            @Override
            public boolean isItemValid(int index, ItemStack stack) {
                // Leaves are accepted only while the barrel is neither fermenting nor ready, and
                // they must be dried and match the batch already inside.
                return !barrel.isFermenting() && !barrel.isReady() && TobaccoAutomation.driedLeaf(stack)
                        && FermentationBarrelBlockEntity.sameBatch(slot.getStackInSlot(0), stack);
            }
        };
    }

    private abstract static class OneSlot implements IItemHandler {
        @Override
        public int getSlots() {
            return 1;
        }
    }
}
