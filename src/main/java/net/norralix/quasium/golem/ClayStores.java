package net.norralix.quasium.golem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Access to the containers around a golem's FILL marks over the item-handler
 * capability. Takes are probed with simulated extracts and inserts first, so only
 * what the golem can stow is actually removed.
 */
final class ClayStores {

    private ClayStores() {}

    /** The stores around this golem's FILL marks. */
    static List<BlockPos> of(ClayGolemEntity golem) {
        List<BlockPos> stores = new ArrayList<>();
        for (BlockPos mark : golem.marks(MarkType.FILL)) {
            // Stores are not de-duplicated, so a container near two FILL marks can appear twice.
            stores.addAll(SmokeMarks.stores(golem.level(), mark));
        }
        return stores;
    }

    @Nullable
    static IItemHandler handler(Level level, BlockPos pos) {
        // Unloaded positions yield null instead of being queried.
        return level.isLoaded(pos)
                ? level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) : null;
    }

    /** First slot holding a matching stack, whether extractable or not; -1 if none. */
    static int slotOf(@Nullable IItemHandler items, Predicate<ItemStack> wanted) {
        // Unlike takeableSlot, this can return a slot whose items cannot be extracted.
        if (items == null) return -1;
        for (int slot = 0; slot < items.getSlots(); slot++) {
            if (wanted.test(items.getStackInSlot(slot))) return slot;
        }
        return -1;
    }

    /** First slot that both matches and yields at least one item on extract. */
    private static int takeableSlot(@Nullable IItemHandler items, Predicate<ItemStack> wanted) {
        if (items == null) return -1;
        for (int slot = 0; slot < items.getSlots(); slot++) {
            // A simulated one-item extract skips slots that hold a match but refuse to give it up.
            if (wanted.test(items.getStackInSlot(slot))
                    && !items.extractItem(slot, 1, true).isEmpty()) {
                return slot;
            }
        }
        return -1;
    }

    /** Matching items in the whole handler. */
    static int count(IItemHandler items, Predicate<ItemStack> wanted) {
        // items must be non-null here, unlike in slotOf and takeableSlot.
        int count = 0;
        for (int slot = 0; slot < items.getSlots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (wanted.test(stack)) count += stack.getCount();
        }
        return count;
    }

    /** First reachable known store holding an extractable matching item. */
    @Nullable
    static BlockPos holding(ClayGolemEntity golem, Predicate<ItemStack> wanted) {
        for (BlockPos store : of(golem)) {
            // Stores are tried in FILL-mark order, and ones already marked unreachable are passed
            // over.
            if (!golem.isUnreachable(store) && holds(golem, store, wanted)) return store;
        }
        return null;
    }

    /** Is there anything matching in this one store? Chunk must be loaded. */
    static boolean holds(ClayGolemEntity golem, BlockPos store, Predicate<ItemStack> wanted) {
        return takeableSlot(handler(golem.level(), store), wanted) >= 0;
    }

    /**
     * Takes up to {@code max} of the first extractable matching stack, limited to
     * what the golem can stow. Returns what was taken, EMPTY if nothing.
     */
    static ItemStack take(ClayGolemEntity golem, BlockPos store, Predicate<ItemStack> wanted, int max) {
        IItemHandler items = handler(golem.level(), store);
        int slot = takeableSlot(items, wanted);
        // This also covers an unloaded or missing handler, since takeableSlot returns -1 for null.
        if (slot < 0) return ItemStack.EMPTY;
        // Simulate the extract and the stow first, then extract only what fits.
        ItemStack offered = items.extractItem(slot, max, true);
        int fits = offered.getCount() - golem.stow(offered, true).getCount();
        if (fits <= 0) return ItemStack.EMPTY;
        ItemStack taken = items.extractItem(slot, fits, false);
        // Stowing a copy keeps the returned stack intact for the caller.
        golem.stow(taken.copy(), false);
        return taken;
    }
}
