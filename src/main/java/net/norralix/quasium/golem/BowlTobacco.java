package net.norralix.quasium.golem;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.SelfMixedTobaccoItem;
import net.norralix.quasium.item.TobaccoItem;
import net.norralix.quasium.screen.HookahBowlMenu;

/**
 * Takes tobacco for a hookah bowl out of a store, gathered from as many
 * slots as needed. Only tobacco the bowl accepts, and of one kind per
 * take, is picked up.
 */
final class BowlTobacco {
    private BowlTobacco() {}

    /** The bowl's contents, or cleared contents if it has none. */
    static ModDataComponents.HookahBowlContents contents(ItemStack bowl) {
        return bowl.getOrDefault(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
                ModDataComponents.HookahBowlContents.cleared());
    }

    /** Whether the store holds anything the bowl will accept. */
    static boolean holds(IItemHandler store, ModDataComponents.HookahBowlContents bowl) {
        for (int slot = 0; slot < store.getSlots(); slot++) {
            // Same test as take, so a true result means take has at least one slot worth trying.
            if (suits(bowl, gramOf(store.getStackInSlot(slot)))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Up to {@code grams} of what the bowl accepts, gathered from wherever in
     * the store it lies.
     */
    static ItemStack take(WorkerGolem golem, IItemHandler store, ModDataComponents.HookahBowlContents bowl, int grams) {
        ItemStack taken = ItemStack.EMPTY;

        for (int slot = 0; slot < store.getSlots(); slot++) {
            // The result may hold fewer than grams if the store runs short.
            if (taken.getCount() >= grams) {
                break;
            }

            ItemStack gram = gramOf(store.getStackInSlot(slot));
            // The first suitable slot fixes the kind. Later slots must match it by item and
            // components, so a take never mixes tobaccos.
            if (!suits(bowl, gram) || !(taken.isEmpty() || ItemStack.isSameItemSameComponents(taken, gram))) {
                continue;
            }

            // Count accumulates across slots. If nothing has been taken yet and a slot yields
            // zero, taken stays empty and the next slot may set the kind.
            taken = gram.copyWithCount(taken.getCount() + pinch(golem, store, slot, grams - taken.getCount()));
        }

        return taken;
    }

    private static int pinch(WorkerGolem golem, IItemHandler store, int slot, int grams) {
        ItemStack stack = store.getStackInSlot(slot);
        boolean selfMix = stack.getItem() instanceof SelfMixedTobaccoItem;
        if (!selfMix && !(stack.getItem() instanceof TobaccoItem)) {
            // Loose items count one per gram, so the item count is the gram count.
            return store.extractItem(slot, grams, false).getCount();
        }

        // Only one pack per slot per take. Extra packs stacked in the slot are left for a later
        // take.
        ItemStack pack = store.extractItem(slot, 1, false);
        int weight = pack.getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0);
        // With a pack weighing 12 and 5 grams wanted, 5 are taken and the pack goes back weighing
        // 7.
        int taken = Math.min(weight, grams);
        pack.set(ModDataComponents.TOBACCO_WEIGHT.get(), weight - taken);
        // The pack goes back into its slot, even when emptied; only a fully
        // used self-mixed pack is consumed. Whatever does not fit is dropped.
        if (!selfMix || taken < weight) {
            golem.spawnAtLocation(store.insertItem(slot, pack, false));
        }

        return taken;
    }

    /** One gram of what the stack holds, or empty if it holds nothing to smoke. */
    private static ItemStack gramOf(ItemStack stack) {
        // A weightless pack yields nothing, so emptied packs returned to their slot are skipped by
        // holds and take.
        boolean full = stack.getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0) > 0;
        if (stack.getItem() instanceof TobaccoItem pack) {
            return full ? TobaccoItem.oneGram(pack.getFlavor()) : ItemStack.EMPTY;
        }

        if (stack.getItem() instanceof SelfMixedTobaccoItem) {
            return full ? SelfMixedTobaccoItem.createOneGram(stack) : ItemStack.EMPTY;
        }

        // Loose items of a known group count one item per gram.
        return HookahBowlMenu.groupOf(stack) == null ? ItemStack.EMPTY : stack.copyWithCount(1);
    }

    private static boolean suits(ModDataComponents.HookahBowlContents bowl, ItemStack gram) {
        ModDataComponents.BowlTobaccoGroup kind = HookahBowlMenu.groupOf(gram);
        // Items with no group never suit, whatever the bowl holds.
        return kind != null && bowl.addSlot(20, kind).isCompatible();
    }
}
