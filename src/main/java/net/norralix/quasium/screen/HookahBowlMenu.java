/*
 * Backs the hookah-bowl item's inventory screen: 20 one-gram bowl slots in a 5x4 grid, the
 * player's inventory and hotbar, and three focus-essence slots. The bowl item stores its tobacco
 * compactly as a list of groups, a slot-to-group map and a set of burned slots.
 * populateHandlerFromContents expands that into one stack per slot, and on the server every
 * handler change runs updateBowlItem, which uses groupOf to fold the slots back into groups and
 * writes them onto the held stack. While the bowl is heated, nothing can be placed, and unburned
 * tobacco taken out is destroyed.
 */
package net.norralix.quasium.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.SelfMixedTobaccoItem;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.selection.SelectionRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HookahBowlMenu extends AbstractContainerMenu {
    /**
     * Hand the bowl was held in when the menu opened; findBowlItem and stillValid read the bowl
     * back from this hand.
     */
    private final InteractionHand hand;
    private final ItemStackHandler bowlSlots;
    /**
     * True only for the contents-based constructor; it gates both the write-back in updateBowlItem
     * and the pouch handling in clicked.
     */
    private final boolean isServerSide;
    private final Player player;

    /**
     * Fixed at construction: when updateBowlItem stores heated=false for an emptied bowl, this
     * menu still behaves as heated until it is reopened.
     */
    private final boolean isHeated;
    /**
     * Compared by identity, so the menu closes and write-back stops as soon as a different stack
     * object sits in the hand.
     */
    private final ItemStack openedStack;

    /**
     * Menu slot index ranges, with exclusive ends, matching the order the constructors add slots:
     * bowl 0-19, inventory 20-46 (27 slots), hotbar 47-55, and then focus 56-58.
     */
    private static final int BOWL_SLOTS_START = 0;
    private static final int BOWL_SLOTS_COUNT = 20;
    private static final int PLAYER_INV_START = 20;
    private static final int PLAYER_INV_END = 47;
    private static final int HOTBAR_START = 47;
    private static final int HOTBAR_END = 56;

    /**
     * 5 columns by 4 rows gives the 20 bowl slots.
     */
    private static final int GRID_COLS = 5;
    private static final int GRID_ROWS = 4;
    private static final int GRID_X_START = 43;
    private static final int GRID_Y_START = 18;
    private static final int SLOT_SIZE = 18;

    /** Menu indices of the three focus-essence slots, which follow the hotbar.
     *  Each holds an essence bottle (or an empty glass bottle for a used-up
     *  stored essence); their contents are written back to the bowl item. */
    public static final int FOCUS_START = HOTBAR_END;
    public static final int FOCUS_END = FOCUS_START + 3;

    /**
     * The three focus slots sit at x = 62, 80 and 98 on one row.
     */
    public static final int FOCUS_X_START = 62;
    public static final int FOCUS_Y = 107;

    /**
     * Stays null until addFocusSlots finishes, so handler callbacks fired while loading skip
     * writing the focus component.
     */
    private ItemStackHandler focusSlots;
    /**
     * The focus as stored when the menu opened; currentFocus needs it to recover which essence a
     * glass bottle stands for.
     */
    private List<FocusEssence> openedFocus = List.of();

    private class BowlSlot extends SlotItemHandler {
        public BowlSlot(ItemStackHandler itemHandler, int index, int xPosition, int yPosition) {
            super(itemHandler, index, xPosition, yPosition);
        }

        @Override
        public boolean mayPlace(@NotNull ItemStack stack) {
            // A heated bowl accepts nothing, including burned tobacco.
            if (isHeated) {
                return false;
            }
            // A self-mixed pouch itself is not accepted; the click handlers put a single gram
            // from it into the slot instead.
            return (stack.is(ModItems.ONE_GRAM_TOBACCO.get()) && stack.has(ModDataComponents.TOBACCO_FLAVOR.get()))
                    || (stack.is(ModItems.ONE_GRAM_SELF_MIXED_TOBACCO.get()) && stack.has(ModDataComponents.TOBACCO_BASE.get()));
        }

        @Override
        public boolean mayPickup(@NotNull Player playerIn) {
            // Pickup is always allowed; tryRemove decides whether the player actually receives the
            // item.
            return true;
        }

        @Override
        public Optional<ItemStack> tryRemove(int count, int decrement, Player player) {
            ItemStack stack = this.getItem();
            // Unburned tobacco taken from a heated bowl is lost
            if (isHeated && !stack.isEmpty() && !stack.is(ModItems.BURNED_TOBACCO.get())) {
                // Clearing through setByPlayer goes to the handler, so the server rewrites the
                // bowl without this gram, while the empty Optional stack gives the player nothing.
                this.setByPlayer(ItemStack.EMPTY);
                return Optional.of(ItemStack.EMPTY);
            }
            return super.tryRemove(count, decrement, player);
        }

        @Override
        public int getMaxStackSize() {
            // Each bowl slot holds exactly one gram.
            return 1;
        }

        @Override
        public int getMaxStackSize(@NotNull ItemStack stack) {
            return 1;
        }
    }

    /** A focus-essence slot: accepts only essence bottles holding some essence,
     *  one at a time, and is locked while the bowl is heated. */
    private class FocusSlot extends SlotItemHandler {
        FocusSlot(ItemStackHandler h, int i, int x, int y) {
            super(h, i, x, y);
        }

        @Override
        public boolean mayPlace(@NotNull ItemStack stack) {
            // Only bottles with a positive amount fit, so an empty glass bottle taken out of a
            // slot cannot be put back.
            return !isHeated && stack.getItem() instanceof EssenceBottleItem
                    && EssenceBottleItem.amountOf(stack) > 0;
        }

        @Override
        public boolean mayPickup(@NotNull Player playerIn) {
            return !isHeated;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public int getMaxStackSize(@NotNull ItemStack stack) {
            return 1;
        }
    }

    /**
     * Server-side constructor: the caller supplies the decoded contents, and both handlers write
     * changes back to the held bowl.
     */
    public HookahBowlMenu(int containerId, Inventory playerInventory, InteractionHand hand, ModDataComponents.HookahBowlContents contents) {
        super(ModMenuTypes.HOOKAH_BOWL_MENU.get(), containerId);
        this.hand = hand;
        this.isServerSide = true;
        this.player = playerInventory.player;
        this.isHeated = contents.heated();
        this.openedStack = player.getItemInHand(hand);

        ItemStackHandler handler = new ItemStackHandler(BOWL_SLOTS_COUNT) {
            @Override
            protected void onContentsChanged(int slot) {
                updateBowlItem();
            }
        };
        // Runs before bowlSlots is assigned, so updateBowlItem returns early for these initial
        // setStackInSlot calls instead of rewriting the bowl.
        populateHandlerFromContents(handler, contents);
        this.bowlSlots = handler;

        // The call order fixes the menu indices that the range constants above rely on.
        addBowlGrid();
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
        addFocusSlots(new ItemStackHandler(3) {
            @Override
            protected void onContentsChanged(int slot) {
                updateBowlItem();
            }
        });
    }

    public HookahBowlMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        super(ModMenuTypes.HOOKAH_BOWL_MENU.get(), containerId);
        // The buffer must hold the hand ordinal as a varint and then the contents in this order,
        // as the opening side wrote them.
        this.hand = InteractionHand.values()[buf.readVarInt()];
        this.isServerSide = false;
        this.player = playerInventory.player;
        this.openedStack = player.getItemInHand(hand);

        ModDataComponents.HookahBowlContents contents = ModDataComponents.HookahBowlContents.STREAM_CODEC.decode(buf);
        this.isHeated = contents.heated();

        // A plain handler with no write-back, since the client never saves the bowl.
        ItemStackHandler handler = new ItemStackHandler(BOWL_SLOTS_COUNT);
        populateHandlerFromContents(handler, contents);
        this.bowlSlots = handler;

        addBowlGrid();
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
        addFocusSlots(new ItemStackHandler(3));
    }

    private void addBowlGrid() {
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                // Rows are flipped so handler slot 0 is bottom-left. Example: top row (row 0), col
                // 0 gives (4-1-0)*5+0 = 15, and bottom row (row 3), col 4 gives 0*5+4 = 4. Menu
                // slot 0 therefore maps to handler slot 15.
                int slotIndex = (GRID_ROWS - 1 - row) * GRID_COLS + col;
                addSlot(new BowlSlot(bowlSlots, slotIndex, GRID_X_START + col * SLOT_SIZE, GRID_Y_START + row * SLOT_SIZE));
            }
        }
    }

    private void addFocusSlots(ItemStackHandler focus) {
        // Load the stored focus essences: an essence bottle carrying the recorded
        // amount, or an empty glass bottle when that amount is used up.
        openedFocus = Spells.focusOf(openedStack);
        // Only the first three stored entries are loaded; any extra entries are ignored.
        for (int i = 0; i < 3 && i < openedFocus.size(); i++) {
            FocusEssence fe = openedFocus.get(i);
            // Entries with a blank essence leave their slot empty.
            if (!fe.essence().isBlank()) {
                focus.setStackInSlot(i, fe.ml() > 0
                    ? EssenceBottleItem.of(fe.essence(), fe.ml())
                    : new ItemStack(Items.GLASS_BOTTLE));
            }
        }
        // Assigned only after loading, so the change callbacks fired above write bowl contents but
        // not the still-incomplete focus.
        focusSlots = focus;
        for (int i = 0; i < 3; i++) {
            addSlot(new FocusSlot(focus, i, FOCUS_X_START + i * SLOT_SIZE, FOCUS_Y));
        }
    }

    /** The focus built from the slot contents: a glass bottle left in place of a
     *  stored essence keeps that essence at amount 0, an emptied slot yields an
     *  essenceless {@code FocusEssence("", 0)}, and an essence bottle gives the
     *  amount on the stack. */
    public List<FocusEssence> currentFocus() {
        // Always returns exactly three entries, one for each focus slot.
        List<FocusEssence> out = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ItemStack bottle = focusSlots.getStackInSlot(i);
            // Example: if stored entry 0 was ("x", 5) and slot 0 now holds a glass bottle, the
            // result is ("x", 0). A glass bottle only counts this way in a slot whose stored entry
            // had an essence.
            if (bottle.is(Items.GLASS_BOTTLE) && i < openedFocus.size()
                && !openedFocus.get(i).essence().isBlank()) {
                out.add(new FocusEssence(openedFocus.get(i).essence(), 0));
                continue;
            }
            String id = EssenceBottleItem.typeOf(bottle);
            out.add(id.isBlank()
                ? new FocusEssence("", 0)
                : new FocusEssence(id, EssenceBottleItem.amountOf(bottle)));
        }
        return out;
    }

    private void populateHandlerFromContents(ItemStackHandler handler, ModDataComponents.HookahBowlContents contents) {
        // Each entry maps a handler slot to a group index; slots outside 0-19 and indexes past the
        // group list are skipped.
        for (var entry : contents.slotAssignments().entrySet()) {
            int slotIndex = entry.getKey();
            int groupIdx = entry.getValue();
            if (slotIndex < 0 || slotIndex >= BOWL_SLOTS_COUNT) continue;
            if (groupIdx < contents.groups().size()) {
                ModDataComponents.BowlTobaccoGroup group = contents.groups().get(groupIdx);
                ItemStack slotItem;
                // Regular groups carry only a flavor. Self-mixed grams get back every component
                // that groupOf reads, so a load followed by a save yields equal groups.
                if (group.isRegular()) {
                    slotItem = new ItemStack(ModItems.ONE_GRAM_TOBACCO.get());
                    slotItem.set(ModDataComponents.TOBACCO_FLAVOR.get(), group.flavor());
                } else {
                    slotItem = new ItemStack(ModItems.ONE_GRAM_SELF_MIXED_TOBACCO.get());
                    slotItem.set(ModDataComponents.TOBACCO_BASE.get(), group.base());
                    slotItem.set(ModDataComponents.TOBACCO_DAMAGE.get(), group.strength());
                    slotItem.set(ModDataComponents.SELF_MIXED_EFFECTS.get(), group.effects());
                    slotItem.set(ModDataComponents.ESSENCE_TYPE.get(), group.flavor());
                    slotItem.set(ModDataComponents.ESSENCE_AMOUNT.get(), group.essenceAmount());
                    slotItem.set(ModDataComponents.MOLASSES_AMOUNT.get(), group.molassesAmount());
                    // The toxic component is added only when true; groupOf defaults a missing
                    // value to false, so both forms group together.
                    if (group.toxic()) slotItem.set(ModDataComponents.TOXIC.get(), true);
                    slotItem.set(SelectionRegistry.KAIF_PCT.get(), group.kaifPct());
                }
                // Marks grams loaded into a heated bowl; groupOf does not read this marker, so it
                // never splits a group.
                if (this.isHeated) slotItem.set(ModDataComponents.HEATED_MARKER.get(), true);
                handler.setStackInSlot(slotIndex, slotItem);
            }
        }
        // Applied after the group assignments, so a slot listed in both places ends up as burned
        // tobacco.
        for (int burnedSlot : contents.burnedSlots()) {
            if (burnedSlot >= 0 && burnedSlot < BOWL_SLOTS_COUNT) {
                handler.setStackInSlot(burnedSlot, new ItemStack(ModItems.BURNED_TOBACCO.get()));
            }
        }
    }

    private void updateBowlItem() {
        // Client menus, and the window before bowlSlots is assigned, never write.
        if (!this.isServerSide || this.bowlSlots == null) return;

        ItemStack bowlItem = findBowlItem(this.player);
        // If the same bowl stack is no longer in the hand, changes are not saved anywhere.
        if (bowlItem.isEmpty()) return;

        List<ModDataComponents.BowlTobaccoGroup> groups = new ArrayList<>();
        Map<Integer, Integer> slotAssignments = new TreeMap<>();
        Set<Integer> burnedSlots = new TreeSet<>();

        for (int i = 0; i < BOWL_SLOTS_COUNT; i++) {
            ItemStack slotStack = this.bowlSlots.getStackInSlot(i);
            if (slotStack.isEmpty()) continue;

            if (slotStack.is(ModItems.BURNED_TOBACCO.get())) {
                burnedSlots.add(i);
                continue;
            }

            // Grams whose group equals an earlier one reuse its index. Example: slots 0 and 3 of
            // flavor A and slot 1 of flavor B give groups [A, B] and assignments {0:0, 1:1, 3:0}.
            ModDataComponents.BowlTobaccoGroup groupData = groupOf(slotStack);
            // Stacks that groupOf does not recognise are left out of the saved contents.
            if (groupData == null) continue;

            int groupIdx = -1;
            for (int g = 0; g < groups.size(); g++) {
                if (groups.get(g).equals(groupData)) {
                    groupIdx = g;
                    break;
                }
            }
            if (groupIdx < 0) {
                groups.add(groupData);
                groupIdx = groups.size() - 1;
            }
            slotAssignments.put(i, groupIdx);
        }

        boolean newHeated = this.isHeated;
        // A bowl with no grams and no burned slots is stored as unheated.
        if (slotAssignments.isEmpty() && burnedSlots.isEmpty()) {
            newHeated = false;
        }

        ModDataComponents.HookahBowlContents newContents =
                new ModDataComponents.HookahBowlContents(groups, slotAssignments, burnedSlots, newHeated);
        bowlItem.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), newContents);
        // The focus is saved only once the focus handler is in place.
        if (focusSlots != null) bowlItem.set(ModDataComponents.BOWL_FOCUS.get(), currentFocus());
    }

    /** Reduce a bowl gram to its grouping key (regular by flavor; self-mixed by
     *  all of its stored components). {@code null} for non-bowl stacks. */
    @Nullable
    public static ModDataComponents.BowlTobaccoGroup groupOf(ItemStack gram) {
        if (gram.is(ModItems.ONE_GRAM_TOBACCO.get()) && gram.has(ModDataComponents.TOBACCO_FLAVOR.get())) {
            // Regular grams use fixed type and base strings, zero strength and no effects, so only
            // the flavor separates their groups.
            return new ModDataComponents.BowlTobaccoGroup(
                    "regular", gram.get(ModDataComponents.TOBACCO_FLAVOR.get()), "regular", 0f, List.of());
        }
        if (gram.is(ModItems.ONE_GRAM_SELF_MIXED_TOBACCO.get()) && gram.has(ModDataComponents.TOBACCO_BASE.get())) {
            List<MobEffectInstance> effects = gram.getOrDefault(
                    ModDataComponents.SELF_MIXED_EFFECTS.get(), List.of());
            return new ModDataComponents.BowlTobaccoGroup(
                    "self_mixed",
                    gram.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "mixed"),
                    gram.get(ModDataComponents.TOBACCO_BASE.get()),
                    gram.getOrDefault(ModDataComponents.TOBACCO_DAMAGE.get(), 0f),
                    effects,
                    gram.getOrDefault(ModDataComponents.ESSENCE_AMOUNT.get(), 0),
                    gram.getOrDefault(ModDataComponents.MOLASSES_AMOUNT.get(), 0),
                    gram.getOrDefault(ModDataComponents.TOXIC.get(), false),
                    // A gram without a stamped kaif percentage counts as 100
                    gram.getOrDefault(SelectionRegistry.KAIF_PCT.get(), 100));
        }
        return null;
    }

    private ItemStack findBowlItem(Player player) {
        ItemStack inHand = player.getItemInHand(this.hand);
        // Same identity test as stillValid, so write-back ends exactly when the menu becomes
        // invalid.
        if (inHand == openedStack && !inHand.isEmpty() && inHand.is(ModItems.HOOKAH_BOWL.get())) {
            return inHand;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Vanilla handling covers everything except a server-side click on a bowl slot of an
        // unheated bowl while carrying a self-mixed pouch.
        if (!isServerSide
                || slotId < BOWL_SLOTS_START
                || slotId >= BOWL_SLOTS_START + BOWL_SLOTS_COUNT
                || isHeated
                || !(getCarried().getItem() instanceof SelfMixedTobaccoItem)) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        // Clicking an empty bowl slot with a self-mixed pouch places one gram from it
        ItemStack source = getCarried();
        // The pouch's weight is the number of grams left; a missing value counts as zero.
        int weight = source.getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0);
        Slot target = slots.get(slotId);
        // With an empty pouch or an occupied slot, vanilla handling runs; mayPlace then rejects
        // the pouch itself.
        if (weight <= 0 || target.hasItem()) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        target.setByPlayer(SelfMixedTobaccoItem.createOneGram(source));
        source.set(ModDataComponents.TOBACCO_WEIGHT.get(), weight - 1);
        // Example: weight 3 leaves the pouch at 2 after placing a gram; weight 1 drops it to 0 and
        // the pouch is removed from the cursor.
        if (weight <= 1) {
            setCarried(ItemStack.EMPTY);
        }
        updateBowlItem();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack outStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);

        if (slot != null && slot.hasItem()) {
            ItemStack oldStack = slot.getItem();
            outStack = oldStack.copy();

            // Focus bottles go to the inventory and hotbar, filled from the hotbar end first
            // because the search runs in reverse.
            if (index >= FOCUS_START && index < FOCUS_END) {
                if (!this.moveItemStackTo(oldStack, PLAYER_INV_START, HOTBAR_END, true))
                    return ItemStack.EMPTY;
            } else if (index >= BOWL_SLOTS_START + BOWL_SLOTS_COUNT && index < HOTBAR_END
                    && !this.isHeated && oldStack.getItem() instanceof EssenceBottleItem
                    && EssenceBottleItem.amountOf(oldStack) > 0) {
                if (!this.moveItemStackTo(oldStack, FOCUS_START, FOCUS_END, false))
                    return ItemStack.EMPTY;
            } else if (index >= BOWL_SLOTS_START && index < BOWL_SLOTS_START + BOWL_SLOTS_COUNT) {
                // Shift-clicking unburned tobacco in a heated bowl destroys it; returning empty
                // ends the vanilla shift-click loop.
                if (this.isHeated && !oldStack.isEmpty() && !oldStack.is(ModItems.BURNED_TOBACCO.get())) {
                    slot.setByPlayer(ItemStack.EMPTY);
                    slot.setChanged();
                    return ItemStack.EMPTY;
                }
                if (!this.moveItemStackTo(oldStack, PLAYER_INV_START, HOTBAR_END, true))
                    return ItemStack.EMPTY;
            } else if (index >= PLAYER_INV_START && index < HOTBAR_END) {
                // While heated, shift-clicks from the inventory or hotbar do nothing, even for
                // ordinary items.
                if (this.isHeated) return ItemStack.EMPTY;
                if (oldStack.getItem() instanceof SelfMixedTobaccoItem) {
                    int targetSlot = -1;
                    // Searches in menu order, so the top-left grid slot (handler slot 15) fills
                    // first.
                    for (int i = BOWL_SLOTS_START; i < BOWL_SLOTS_START + BOWL_SLOTS_COUNT; i++) {
                        if (!this.slots.get(i).hasItem()) {
                            targetSlot = i;
                            break;
                        }
                    }
                    int weight = oldStack.getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0);
                    if (targetSlot >= 0 && weight > 0) {
                        this.slots.get(targetSlot).setByPlayer(SelfMixedTobaccoItem.createOneGram(oldStack));
                        oldStack.set(ModDataComponents.TOBACCO_WEIGHT.get(), weight - 1);
                        if (weight <= 1) {
                            slot.setByPlayer(ItemStack.EMPTY);
                        } else {
                            slot.setChanged();
                        }
                        updateBowlItem();
                        // Returning a non-empty copy while the pouch is still in its slot lets the
                        // vanilla quick-move loop call again. One shift-click can therefore keep
                        // placing grams until the bowl is full or the pouch runs out.
                        return outStack;
                    }
                    return ItemStack.EMPTY;
                } else if (!oldStack.is(ModItems.ONE_GRAM_TOBACCO.get())
                        && !oldStack.is(ModItems.ONE_GRAM_SELF_MIXED_TOBACCO.get())) {
                    if (index >= PLAYER_INV_START && index < HOTBAR_START && !this.moveItemStackTo(oldStack, HOTBAR_START, HOTBAR_END, false))
                        return ItemStack.EMPTY;
                    else if (index >= HOTBAR_START && index < HOTBAR_END && !this.moveItemStackTo(oldStack, PLAYER_INV_START, HOTBAR_START, false))
                        return ItemStack.EMPTY;
                } else if (!this.moveItemStackTo(oldStack, BOWL_SLOTS_START, BOWL_SLOTS_START + BOWL_SLOTS_COUNT, false))
                    return ItemStack.EMPTY;
            }

            // The usual tail: an emptied source slot is cleared and a partly moved one is marked
            // changed.
            if (oldStack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // Nothing moved, so empty is returned and the quick-move loop stops.
            if (oldStack.getCount() == outStack.getCount()) return ItemStack.EMPTY;

            slot.onTake(player, oldStack);
        }
        return outStack;
    }

    @Override
    public boolean stillValid(Player player) {
        ItemStack inHand = player.getItemInHand(this.hand);
        // Checks that the very stack captured at opening is still in the same hand and is still a
        // bowl.
        return inHand == openedStack && !inHand.isEmpty() && inHand.is(ModItems.HOOKAH_BOWL.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (this.isServerSide) {
            // A final write-back on close saves the state even if no slot change fired.
            this.updateBowlItem();
        }
    }

    private void addPlayerInventory(Inventory inv) {
        // Main inventory container slots 9-35 in three rows at y = 140, 158 and 176.
        for (int i = 0; i < 3; ++i)
            for (int l = 0; l < 9; ++l)
                this.addSlot(new Slot(inv, l + i * 9 + 9, 8 + l * SLOT_SIZE, 140 + i * SLOT_SIZE));
    }

    private void addPlayerHotbar(Inventory inv) {
        // Hotbar container slots 0-8 on one row at y = 198.
        for (int i = 0; i < 9; ++i)
            this.addSlot(new Slot(inv, i, 8 + i * SLOT_SIZE, 198));
    }

    public ItemStackHandler getBowlSlots() { return bowlSlots; }
    public InteractionHand getHand() { return hand; }
    public boolean isHeated() { return isHeated; }
}
