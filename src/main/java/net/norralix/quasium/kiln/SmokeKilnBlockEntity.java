package net.norralix.quasium.kiln;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RangedWrapper;
import net.norralix.quasium.Config;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.screen.SmokeKilnMenu;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Infuses up to four tools with the note of the essence bottle, one tool at a time.
 * Each infused tool uses up KILN_ML_PER_ITEM of the bottle's essence; tools that already
 * carry the bottle's note are skipped.
 */
public class SmokeKilnBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Index 4 comes right after tool slots 0-3, so the handler needs TOOL_SLOTS + 1 = 5 slots.
     */
    public static final int ESSENCE_SLOT = 4;
    /** Slots 0-3 hold the tools to infuse. */
    public static final int TOOL_SLOTS = 4;
    /** Interval of the working sound, in ticks. */
    private static final int LOOP_TICKS = 30;

    /**
     * Ticks spent on the current tool. It is not tied to a slot: it resets after each infusion and
     * whenever the kiln stops working.
     */
    private int progress;

    private final ItemStackHandler items = new ItemStackHandler(5) {

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // A bottle is accepted once it holds any essence of a known note, even below
            // KILN_ML_PER_ITEM. Such a bottle then sits idle.
            return slot == ESSENCE_SLOT ? noteIn(stack) != null : NoteInfusion.infusable(stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            // One item per slot, so each tool is infused on its own and the bottle's essence is
            // tracked on a single stack.
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Any slot change marks the block entity dirty so the inventory gets saved.
            setChanged();
        }
    };

    public SmokeKilnBlockEntity(BlockPos pos, BlockState state) {
        super(KilnBlocks.SMOKE_KILN_BE.get(), pos, state);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    /** Automation view of the same slots; extraction is limited by {@link #extractable}. */
    private final IItemHandler automation = new RangedWrapper(items, 0, 5) {

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // A refused slot answers EMPTY, so automation sees nothing to take there. Insertion
            // still goes through isItemValid.
            return extractable(slot) ? super.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }
    };

    public IItemHandler automation() {
        return automation;
    }

    /** The bottle's note, or null when it is empty or missing. */
    @Nullable private static NoteType noteIn(ItemStack bottle) {
        // A bottle with zero or negative essence has no note, whatever type it records.
        if (EssenceBottleItem.amountOf(bottle) <= 0) return null;
        return NoteType.byId(EssenceBottleItem.typeOf(bottle));
    }

    private static int ticksPerItem() {
        // Seconds to ticks at 20 ticks per second; 10 seconds gives 200 ticks.
        return Config.KILN_SECONDS_PER_ITEM.getAsInt() * 20;
    }

    /** The bottle's note while it holds enough essence for one tool, otherwise null. */
    @Nullable private NoteType workingNote() {
        ItemStack bottle = items.getStackInSlot(ESSENCE_SLOT);
        // With 250 ml per tool, a 300 ml bottle infuses one tool and leaves 50 ml, which is too
        // little, so the kiln then stops.
        if (EssenceBottleItem.amountOf(bottle) < Config.KILN_ML_PER_ITEM.getAsInt()) return null;
        return noteIn(bottle);
    }

    /** The first tool slot that does not carry the given note yet, or -1. */
    private int nextSlot(NoteType note) {
        for (int i = 0; i < TOOL_SLOTS; i++) {
            ItemStack stack = items.getStackInSlot(i);
            // Tools already carrying this note are skipped. Infusable tools with another note or
            // none are still targets.
            if (NoteInfusion.infusable(stack) && NoteInfusion.of(stack) != note) return i;
        }
        return -1;
    }

    /** Slots automation may take from: the bottle only once it can no longer infuse, and
     *  tools only when they are infused and, while the bottle still works, carry its note. */
    private boolean extractable(int slot) {
        NoteType note = workingNote();
        // The bottle stays put while it can still infuse, so automation cannot pull it mid-work.
        if (slot == ESSENCE_SLOT) return note == null;
        NoteType held = NoteInfusion.of(items.getStackInSlot(slot));
        // Uninfused tools never leave through automation. While the bottle works, tools of another
        // note also stay, because they are still waiting to be infused.
        return held != null && (note == null || held == note);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SmokeKilnBlockEntity kiln) {
        NoteType note = kiln.workingNote();
        // -1 when the bottle cannot work or every tool already carries its note.
        int slot = note == null ? -1 : kiln.nextSlot(note);
        boolean cooking = slot >= 0;

        if (cooking) {
            // Pre-increment: with 200 ticks per item, the tool is infused on the 200th working
            // tick.
            if (++kiln.progress >= ticksPerItem()) {
                kiln.infuse(slot, note);
            }
            // Keyed to game time, so the sound plays every 30 ticks whenever work happened to
            // start.
            if (level.getGameTime() % LOOP_TICKS == 0L) {
                level.playSound(null, pos, ModSoundEvents.KILN_LOOP.get(), SoundSource.BLOCKS, 0.6F,
                        0.9F + level.random.nextFloat() * 0.2F);
            }
            // Marked dirty on every working tick so the saved progress stays current.
            kiln.setChanged();
        } else if (kiln.progress > 0) {
            // Stopping drops partial progress, for example when a tool is removed or the bottle
            // runs low.
            kiln.progress = 0;
            kiln.setChanged();
        }

        // The lit state follows whether the kiln is working.
        if (state.getValue(SmokeKilnBlock.LIT) != cooking) {
            // The block is only rewritten when LIT differs. UPDATE_CLIENTS syncs it to clients.
            level.setBlock(pos, state.setValue(SmokeKilnBlock.LIT, cooking), Block.UPDATE_CLIENTS);
        }
    }

    private void infuse(int slot, NoteType note) {
        // The tool is infused before the bottle is charged, and progress restarts only after both.
        items.setStackInSlot(slot, NoteInfusion.infused(items.getStackInSlot(slot), note));
        // The bottle loses one tool's worth of essence; an emptied bottle turns back into a glass bottle.
        ItemStack bottle = items.getStackInSlot(ESSENCE_SLOT).copy();
        int left = EssenceBottleItem.amountOf(bottle) - Config.KILN_ML_PER_ITEM.getAsInt();
        bottle.set(ModDataComponents.ESSENCE_AMOUNT.get(), left);
        // 500 ml minus 250 leaves 250 and keeps the bottle. Exactly 0 or less swaps it for a glass
        // bottle.
        items.setStackInSlot(ESSENCE_SLOT, left > 0 ? bottle : new ItemStack(Items.GLASS_BOTTLE));
        progress = 0;
    }

    /** Spills every slot at the block's position. */
    public void dropContents() {
        for (int slot = 0; slot < items.getSlots(); slot++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    items.getStackInSlot(slot));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // These keys must match the ones read in loadAdditional.
        tag.put("inventory", items.serializeNBT(registries));
        tag.putInt("Progress", progress);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("inventory"));
        // A save without Progress loads as 0.
        progress = tag.getInt("Progress");
    }

    public Component getDisplayName() {
        return Component.translatable("container.quasium.smoke_kiln");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets the shared data so it can show the progress percentage.
        return new SmokeKilnMenu(containerId, inventory, this, data);
    }

    private final ContainerData data = new ContainerData() {

        @Override
        public int get(int index) {
            // Percent of the current tool: 150 of 200 ticks gives 75. The index is ignored because
            // there is one value.
            return progress * 100 / ticksPerItem();
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Only a single synced value, the progress percentage.
            return 1;
        }
    };
}
