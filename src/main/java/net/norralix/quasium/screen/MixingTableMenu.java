/*
 * Builds the mixing table's slots and crafts without storing any output. The result slot works out
 * its stack from the essence and catalyst inputs each time it is read, and taking it runs craft()
 * to drain the essence and use up one catalyst. Both the preview and the craft go through
 * recipe(), which hides any recipe whose research the player has not studied. The menu lists the
 * eight table slots in the order of the public index constants, then 27 main inventory slots and 9
 * hotbar slots, and quickMoveStack depends on that order.
 */
package net.norralix.quasium.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.block.entity.MixingTableBlockEntity;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.FocusUpgradeItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.recipe.MixingRecipe;
import net.norralix.quasium.recipe.MixingRecipes;

import org.jetbrains.annotations.Nullable;

/**
 * The mixing table's container: essence in, catalyst in, result out, hookah bowl in, a bowl focus upgrade
 * slot, and charged essence bottles loaded into the bowl's focus slots. The inputs and the bowl live in the
 * block entity's item handler; the upgrade and focus slots sit over the block entity's bowl view. The
 * loaded focus essences are read for the spell preview label.
 */
public class MixingTableMenu extends AbstractContainerMenu {

    /**
     * Essence, catalyst, result, bowl, upgrade and three focus slots make eight table slots at
     * menu indices 0 to 7.
     */
    private static final int TABLE_SLOTS = 8;
    /**
     * Exclusive end of the main inventory range: 8 + 27 = 35, so menu slots 8 to 34.
     */
    private static final int INVENTORY_END = TABLE_SLOTS + 27;
    /**
     * Exclusive end of the hotbar range: 35 + 9 = 44, so menu slots 35 to 43.
     */
    private static final int HOTBAR_END = INVENTORY_END + 9;

    /**
     * These are menu slot indices, not item handler indices: RESULT has no handler stack, and the
     * handler's stack 2 is the bowl. FOCUS is the first of three focus slots, 5, 6 and 7.
     */
    public static final int ESSENCE = 0;
    public static final int CATALYST = 1;
    public static final int RESULT = 2;
    public static final int BOWL = 3;
    public static final int UPGRADE = 4;
    public static final int FOCUS = 5;

    /**
     * Null in the client view, where stillValid then returns false.
     */
    @Nullable
    private final MixingTableBlockEntity table;
    private final ItemStackHandler items;
    private final Player player;

    /** Client-side: blank view, no table. */
    public MixingTableMenu(int containerId, Inventory inventory) {
        // Blank handlers sized like the server's: three stacks for essence, catalyst and bowl, and
        // four for the bowl view's upgrade and focus stacks.
        this(containerId, inventory, null, new ItemStackHandler(3), new ItemStackHandler(4));
    }

    /** Server-side: live slots over the block entity's items and bowl view. */
    public MixingTableMenu(int containerId, Inventory inventory, MixingTableBlockEntity table) {
        this(containerId, inventory, table, table.getItems(), table.getBowlView());
    }

    private MixingTableMenu(int containerId, Inventory inventory, @Nullable MixingTableBlockEntity table,
            ItemStackHandler items, ItemStackHandler bowlView) {
        super(MixingBlocks.MIXING_TABLE_MENU.get(), containerId);
        this.table = table;
        this.items = items;
        this.player = inventory.player;
        // One charged bottle at most, and a bottle with amount 0 is refused.
        addSlot(new RuleSlot(items, ESSENCE, 44, 17, 1, MixingTableMenu::isChargedBottle));
        addSlot(new RuleSlot(items, CATALYST, 80, 17, 64, MixingRecipes::isCatalyst));
        // Not backed by the item handler, because its contents are computed from the inputs.
        addSlot(new ResultSlot(134, 17));
        // The bowl is the item handler's third stack.
        addSlot(new RuleSlot(items, 2, 26, 40, 1, s -> s.is(ModItems.HOOKAH_BOWL.get())));
        // The upgrade is bowl view stack 0 and is accepted only while a bowl sits in handler stack
        // 2.
        addSlot(new RuleSlot(bowlView, 0, 134, 40, 1,
                s -> hasBowl() && s.getItem() instanceof FocusUpgradeItem));
        // Focus slots map to bowl view stacks 1 to 3, at x 62, 80 and 98.
        for (int focus = 0; focus < 3; focus++) {
            addSlot(new RuleSlot(bowlView, 1 + focus, 62 + focus * 18, 40, 1,
                    s -> hasBowl() && isChargedBottle(s)));
        }
        // Player inventory indices 9 to 35, in rows at y 84, 102 and 120.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        // Hotbar indices 0 to 8 sit on their own row at y 142.
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    /**
     * A bottle counts as charged only if it is an essence bottle holding more than zero essence.
     * This test gates the essence and focus slots, shift-click routing and focusEssences.
     */
    private static boolean isChargedBottle(ItemStack stack) {
        return stack.getItem() instanceof EssenceBottleItem && EssenceBottleItem.amountOf(stack) > 0;
    }

    /**
     * Reads handler stack 2 directly, so the client sees the bowl from the synced copy.
     */
    public boolean hasBowl() {
        return !items.getStackInSlot(2).isEmpty();
    }

    /** The essences loaded into the bowl's focus slots. */
    public List<String> focusEssences() {
        // Reads menu slots 5 to 7 through getSlot, so it also works on the client's blank
        // handlers. Uncharged or empty slots are skipped, so the list keeps slot order, holds zero
        // to three types, and is empty when nothing is loaded.
        List<String> essences = new ArrayList<>();
        for (int focus = 0; focus < 3; focus++) {
            ItemStack loaded = getSlot(FOCUS + focus).getItem();
            if (isChargedBottle(loaded)) {
                essences.add(EssenceBottleItem.typeOf(loaded));
            }
        }
        return essences;
    }

    /**
     * The recipe for the current inputs, or null when it needs research the player has not studied yet.
     */
    @Nullable
    private MixingRecipe recipe() {
        // A null result from find means the inputs match no recipe.
        MixingRecipe recipe = MixingRecipes.find(items.getStackInSlot(ESSENCE), items.getStackInSlot(CATALYST));
        // A recipe with no research requirement is always available; otherwise the player must
        // have studied it.
        if (recipe != null && !recipe.research().isEmpty()
                && !Research.studied(player, recipe.research().get())) {
            return null;
        }
        return recipe;
    }

    /**
     * The recipe is looked up again at take time, so research is checked again, and nothing is
     * consumed when the lookup fails.
     */
    private void craft() {
        MixingRecipe recipe = recipe();
        if (recipe == null) {
            return;
        }
        // drain returns the essence stack that replaces the one in the slot, then one catalyst is
        // used up.
        items.setStackInSlot(ESSENCE, recipe.drain(items.getStackInSlot(ESSENCE)));
        items.extractItem(CATALYST, 1, false);
    }

    /**
     * Example: a shift-clicked hookah bowl in main inventory slot 12 goes to menu slot 3; if that
     * slot is full, it moves to the hotbar range 35 to 43 instead.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Table slots empty into inventory and hotbar with reverse filling, so the last hotbar
        // slot is tried first.
        if (index < TABLE_SLOTS) {
            if (!moveItemStackTo(stack, TABLE_SLOTS, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveIntoTable(stack) && !moveWithinInventory(stack, index)) {
            return ItemStack.EMPTY;
        }
        // For the result slot, onTake runs the craft; clearing is skipped because set is ignored
        // and getItem recomputes.
        if (index == RESULT) {
            slot.onTake(player, moved);
        } else if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved;
    }

    /**
     * Routes by item type: a bowl goes to slot 3, an upgrade to 4, and a charged bottle to focus
     * slots 5 to 7 before essence slot 0. Anything else goes to catalyst slot 1, whose rule turns
     * away non-catalysts. The bowl requirement of the upgrade and focus rules still applies. Range
     * ends are exclusive.
     */
    private boolean moveIntoTable(ItemStack stack) {
        if (stack.is(ModItems.HOOKAH_BOWL.get())) {
            return moveItemStackTo(stack, BOWL, UPGRADE, false);
        }
        if (stack.getItem() instanceof FocusUpgradeItem) {
            return moveItemStackTo(stack, UPGRADE, FOCUS, false);
        }
        if (isChargedBottle(stack)) {
            return moveItemStackTo(stack, FOCUS, TABLE_SLOTS, false) || moveItemStackTo(stack, ESSENCE, CATALYST, false);
        }
        return moveItemStackTo(stack, CATALYST, RESULT, false);
    }

    /**
     * The fallback swaps sections: main inventory goes to the hotbar, and the hotbar goes to main
     * inventory.
     */
    private boolean moveWithinInventory(ItemStack stack, int index) {
        return index < INVENTORY_END
                ? moveItemStackTo(stack, INVENTORY_END, HOTBAR_END, false)
                : moveItemStackTo(stack, TABLE_SLOTS, INVENTORY_END, false);
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Double-click gathering never pulls from the result slot, so results only leave through
        // takes that run onTake.
        return slot.index != RESULT && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so the player must be within 8 blocks of the block's center, as
        // measured by SableCompat.
        return table != null && !table.isRemoved()
                && SableCompat.distanceSqrToBlockCenter(player, table.getBlockPos()) <= 64;
    }

    /** A slot that only accepts stacks passing its rule, capped at its own stack limit. */
    private static class RuleSlot extends SlotItemHandler {
        /**
         * The slot's own cap, which is 1 for every slot here except the catalyst slot at 64.
         */
        private final int limit;
        private final Predicate<ItemStack> rule;

        RuleSlot(IItemHandler handler, int index, int x, int y, int limit, Predicate<ItemStack> rule) {
            super(handler, index, x, y);
            this.limit = limit;
            this.rule = rule;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return rule.test(stack);
        }

        @Override
        public int getMaxStackSize() {
            return limit;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            // The tighter of the two caps wins: a catalyst limit of 64 with an item that stacks to
            // 16 gives 16.
            return Math.min(limit, stack.getMaxStackSize());
        }
    }

    /** Allows nothing in; pulling it crafts and drains the inputs. */
    private class ResultSlot extends Slot {
        ResultSlot(int x, int y) {
            // A throwaway one-slot container, never written because set does nothing.
            super(new SimpleContainer(1), 0, x, y);
        }

        @Override
        public ItemStack getItem() {
            // Recomputed on every read, so it follows the inputs and the player's research without
            // a stored stack.
            MixingRecipe recipe = recipe();
            return recipe == null ? ItemStack.EMPTY : new ItemStack(recipe.result());
        }

        @Override
        public ItemStack remove(int amount) {
            // Ignores amount and changes nothing, because inputs are only consumed in onTake.
            return getItem();
        }

        @Override
        public void set(ItemStack stack) {
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            // Inputs are drained before the vanilla take handling runs.
            craft();
            super.onTake(player, stack);
        }
    }
}
