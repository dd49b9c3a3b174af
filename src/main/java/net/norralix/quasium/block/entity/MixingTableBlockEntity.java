package net.norralix.quasium.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.FocusUpgradeItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.FocusUpgrade;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.screen.MixingTableMenu;

/**
 * Block entity for the essence mixing table. Holds three slots: the base essence,
 * the catalyst, and the bowl whose contents are assembled in the GUI.
 *
 * <p>When the bowl slot changes, its focus essences (and its focus upgrade, if any) are
 * shown in a four-slot "bowl view": the upgrade slot plus three focus bottle slots.
 * Taking a bottle out removes that essence, and an upgrade item placed in the upgrade
 * slot replaces the bowl's upgrade. Every change to the view is read back into the bowl.
 * Filling the view sets a guard so the fill does not loop back.
 */
public class MixingTableBlockEntity extends BlockEntity implements MenuProvider {

    /** Slot index of the base essence bottle. */
    public static final int ESSENCE_SLOT = 0;
    /** Slot index of the catalyst. */
    public static final int CATALYST_SLOT = 1;
    /** Slot index of the bowl being assembled. */
    public static final int BOWL_SLOT = 2;

    /** View-slot index of the bowl's upgrade item. */
    public static final int UPGRADE_SLOT = 0;
    /** First view-slot index of the bowl's focus bottles (three of them). */
    public static final int FOCUS_SLOT = 1;
    /** Size of the bowl view: one upgrade slot plus three focus slots. */
    public static final int BOWL_VIEW_SIZE = 4;

    /**
     * Three slots indexed by ESSENCE_SLOT, CATALYST_SLOT and BOWL_SLOT. Only this handler is
     * saved; the bowl view is always rebuilt from the bowl stack.
     */
    private final ItemStackHandler items = new ItemStackHandler(3) {
        @Override
        protected void onContentsChanged(int slot) {
            // Only the bowl feeds the view, so the essence and catalyst slots never refill it.
            if (slot == BOWL_SLOT) showBowl();
            setChanged();
        }

        @Override
        protected void onLoad() {
            // After deserializeNBT the bowl is back but the view is empty, so it is refilled here
            // from the loaded bowl.
            showBowl();
        }
    };

    private final ItemStackHandler bowlView = new ItemStackHandler(BOWL_VIEW_SIZE) {
        @Override
        protected void onContentsChanged(int slot) {
            // Skipped while showBowl fills the view. Otherwise every single slot set would write a
            // half-filled view back over the bowl.
            if (!showingBowl) writeBowl();
        }
    };

    /** Guards the bowl view while {@link #showBowl()} fills it, so the fill is not read back. */
    private boolean showingBowl;

    public MixingTableBlockEntity(BlockPos pos, BlockState state) {
        super(MixingBlocks.MIXING_TABLE_BE.get(), pos, state);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public ItemStackHandler getBowlView() {
        return bowlView;
    }

    /** Fills the bowl view from the bowl: the upgrade slot plus one bottle per focus entry. */
    private void showBowl() {
        ItemStack bowl = items.getStackInSlot(BOWL_SLOT);
        FocusUpgrade upgrade = FocusUpgrade.of(bowl);
        List<FocusEssence> focus = Spells.focusOf(bowl);
        // Set before the first setStackInSlot, because each set fires the view's
        // onContentsChanged.
        showingBowl = true;
        bowlView.setStackInSlot(UPGRADE_SLOT,
                upgrade == null ? ItemStack.EMPTY : new ItemStack(upgradeItem(upgrade)));
        // Only the first three focus entries get a slot. Missing entries show as empty slots.
        for (int i = 0; i < 3; i++) {
            bowlView.setStackInSlot(FOCUS_SLOT + i,
                    i < focus.size() ? bottleOf(focus.get(i)) : ItemStack.EMPTY);
        }
        showingBowl = false;
    }

    /**
     * Reads the bowl view back into the bowl: the upgrade slot plus the three focus bottle
     * slots, in order. An essence bottle sets its essence, a Glass Bottle keeps the bowl's
     * existing entry, and an empty slot clears it. Writes the {@code bowl_focus} and
     * {@code bowl_upgrade} components.
     */
    private void writeBowl() {
        ItemStack bowl = items.getStackInSlot(BOWL_SLOT);
        // With no bowl there is nothing to write, and the view changes are dropped.
        if (bowl.isEmpty()) return;
        List<FocusEssence> before = Spells.focusOf(bowl);
        List<FocusEssence> focus = new ArrayList<>(3);
        // The written list always has exactly three entries, blank ones included, whatever length
        // the bowl had before.
        for (int i = 0; i < 3; i++) {
            ItemStack stack = bowlView.getStackInSlot(FOCUS_SLOT + i);
            /* A Glass Bottle stands for a drained entry, so the prior entry is kept
             * instead of being replaced by an empty one. */
            boolean drained = stack.is(Items.GLASS_BOTTLE) && i < before.size();
            focus.add(drained ? before.get(i) : entryOf(stack));
        }
        // This changes the bowl stack in place rather than through setStackInSlot, so the bowl
        // slot's onContentsChanged does not fire and the view is not refilled from the bowl.
        bowl.set(ModDataComponents.BOWL_FOCUS.get(), focus);
        if (bowlView.getStackInSlot(UPGRADE_SLOT).getItem() instanceof FocusUpgradeItem upgrade) {
            bowl.set(ModDataComponents.BOWL_UPGRADE.get(), upgrade.upgrade().id());
        } else {
            bowl.remove(ModDataComponents.BOWL_UPGRADE.get());
        }
        // Needed here because the in-place change above bypasses the item handler's own
        // setChanged.
        setChanged();
    }

    /** The bottle for a focus entry: an essence bottle, a Glass Bottle when drained, or nothing when blank. */
    private static ItemStack bottleOf(FocusEssence entry) {
        if (entry.essence().isBlank()) return ItemStack.EMPTY;
        // An entry with 0 ml shows as a Glass Bottle. writeBowl turns that back into the same
        // entry, so a drained entry survives the round trip, for example ("x", 0) stays ("x", 0).
        return entry.ml() > 0 ? EssenceBottleItem.of(entry.essence(), entry.ml())
                : new ItemStack(Items.GLASS_BOTTLE);
    }

    /** The focus entry a view bottle represents (a bottle without essence gives an empty entry). */
    private static FocusEssence entryOf(ItemStack bottle) {
        String essence = EssenceBottleItem.typeOf(bottle);
        return essence.isBlank() ? new FocusEssence("", 0)
                : new FocusEssence(essence, EssenceBottleItem.amountOf(bottle));
    }

    /** The upgrade item for an upgrade. */
    private static Item upgradeItem(FocusUpgrade upgrade) {
        // A switch expression over the enum with no default, so a new FocusUpgrade constant fails
        // to compile until it is mapped here.
        return switch (upgrade) {
            case RESONATOR -> ModItems.FOCUS_UPGRADE_RESONATOR.get();
            case COLLIMATOR -> ModItems.FOCUS_UPGRADE_COLLIMATOR.get();
            case COOLER -> ModItems.FOCUS_UPGRADE_COOLER.get();
            case SPLITTER -> ModItems.FOCUS_UPGRADE_SPLITTER.get();
            case CONDENSER -> ModItems.FOCUS_UPGRADE_CONDENSER.get();
            case FILTER -> ModItems.FOCUS_UPGRADE_FILTER.get();
        };
    }

    /** Drops the contents of all slots into the world. */
    public void dropContents() {
        // Only the three real slots are dropped. The view's bottles are derived from the bowl and
        // leave with it.
        for (int slot = 0; slot < items.getSlots(); slot++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), items.getStackInSlot(slot));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", items.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("inventory"));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.quasium.mixing_table");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new MixingTableMenu(containerId, inventory, this);
    }
}
