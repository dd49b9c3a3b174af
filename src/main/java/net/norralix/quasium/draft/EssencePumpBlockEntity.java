/*
 * Moves essence between a two-slot bottle inventory and the first note jar found next to the
 * block, driven by draft supply. Each draftSupplied call adds to a fractional millilitre counter
 * and hands whole millilitres to move. move fills the output bottle from the jar and, only when
 * nothing could be filled, drains the input bottle into the jar. draftDemand runs the same move as
 * a one-millilitre simulation, so demand is asked for only while a transfer is possible.
 * Automation reaches the same slots through a wrapper that holds the output bottle back while it
 * can still be filled.
 */
package net.norralix.quasium.draft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.ForwardingItemHandler;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.screen.EssencePumpMenu;

import org.jetbrains.annotations.Nullable;

public class EssencePumpBlockEntity extends BlockEntity implements DraftNode, MenuProvider {

    /**
     * Slot indices shared by the handler, the automation wrapper and progress. INPUT takes glass
     * bottles or note bottles; OUTPUT holds the bottle being filled or the emptied glass bottles.
     */
    public static final int INPUT = 0;
    public static final int OUTPUT = 1;

    /**
     * Every content change runs setChanged, so slot edits are marked for saving.
     */
    private final ItemStackHandler items = createItems(this::setChanged);
    /**
     * Insertion passes straight through to the handler and its slot rules; only extraction is
     * narrowed.
     */
    private final IItemHandler automation = new ForwardingItemHandler(items) {
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Only OUTPUT can be pulled, and only once stillFilling says no, such as a bottle at
            // capacity; INPUT always yields an empty stack.
            if (slot == OUTPUT && !stillFilling(getStackInSlot(OUTPUT))) return super.extractItem(slot, amount, simulate);
            return ItemStack.EMPTY;
        }
    };

    /**
     * Fractional millilitres carried between supply calls, below 1 after each transfer and saved
     * so the remainder survives a reload.
     */
    private float strokes;

    public EssencePumpBlockEntity(BlockPos pos, BlockState state) {
        super(MachineBlocks.ESSENCE_PUMP_BE.get(), pos, state);
    }

    /**
     * isItemValid rejects every stack for OUTPUT, so inserts through the handler never land there;
     * OUTPUT is written by setStackInSlot, which skips this check. The change callback is a
     * parameter, so these slot rules do not depend on an instance.
     */
    public static ItemStackHandler createItems(Runnable changed) {
        return new ItemStackHandler(2) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return slot == INPUT && (stack.is(Items.GLASS_BOTTLE) || NoteType.isNote(EssenceBottleItem.typeOf(stack)));
            }

            @Override
            protected void onContentsChanged(int slot) { changed.run(); }
        };
    }

    public ItemStackHandler getItems() { return items; }

    public IItemHandler automation() { return automation; }

    private static int bottleCapacity() { return Config.NOTE_BOTTLE_CAPACITY.getAsInt(); }

    @Nullable
    private NoteJarBlockEntity jar() {
        if (level == null) return null;
        for (Direction direction : Direction.values())
            if (level.getBlockEntity(worldPosition.relative(direction)) instanceof NoteJarBlockEntity jar) return jar;
        return null;
    }

    @Override
    public int draftDemand(Direction side) {
        NoteJarBlockEntity jar = jar();
        // A simulated 1 ml move gives zero demand when there is no jar, the slots block both
        // directions, or the jar can neither give nor take.
        return jar != null && move(jar, 1, true) > 0 ? Config.PUMP_DEMAND.getAsInt() : 0;
    }

    @Override
    public void draftSupplied(Direction side, float efficiency) {
        NoteJarBlockEntity jar = jar();
        // Without a jar the call returns before adding to strokes, so no supply is banked.
        if (jar == null) return;
        // The per-second rate is divided by 20 for each call. Example: 30 ml/s at efficiency 0.5
        // adds 0.75; after two calls strokes is 1.5, so 1 ml moves and 0.5 stays.
        strokes += Config.PUMP_ML_PER_SECOND.getAsInt() * efficiency / 20f;
        int ml = (int) strokes;
        if (ml <= 0) return;
        strokes -= ml;
        move(jar, ml, false);
    }

    /**
     * Filling takes priority: drain runs only when fill moves 0 ml, so one call never does both.
     */
    private int move(NoteJarBlockEntity jar, int ml, boolean simulate) {
        int filled = fill(jar, ml, simulate);
        return filled > 0 ? filled : drain(jar, ml, simulate);
    }

    private int fill(NoteJarBlockEntity jar, int ml, boolean simulate) {
        NoteType note = jar.note();
        if (note == null) return 0;

        ItemStack bottle = items.getStackInSlot(OUTPUT);
        boolean fresh = bottle.isEmpty();
        // A fresh fill needs a glass bottle in INPUT to consume; an existing output bottle must
        // already carry the jar's note id.
        boolean fits = fresh ? items.getStackInSlot(INPUT).is(Items.GLASS_BOTTLE)
                : EssenceBottleItem.typeOf(bottle).equals(note.id());
        if (!fits) return 0;

        int held = EssenceBottleItem.amountOf(bottle);
        // Capped by the request, the bottle's free space and the jar's contents. Example: capacity
        // 1000, 900 held, 50 requested and 20 in the jar gives 20.
        int amount = Math.min(ml, Math.min(bottleCapacity() - held, jar.amount()));
        // A full bottle or empty jar can make amount zero or negative; the simulation reports that
        // as 0 and the real call changes nothing.
        if (simulate || amount <= 0) return Math.max(0, amount);

        jar.take(amount);
        // A fresh fill uses up one glass bottle from INPUT before the new essence bottle is
        // written to OUTPUT.
        if (fresh) items.extractItem(INPUT, 1, false);
        items.setStackInSlot(OUTPUT, EssenceBottleItem.of(note.id(), held + amount));
        return amount;
    }

    private int drain(NoteJarBlockEntity jar, int ml, boolean simulate) {
        ItemStack bottle = items.getStackInSlot(INPUT);
        ItemStack empties = items.getStackInSlot(OUTPUT);
        NoteType note = NoteType.byId(EssenceBottleItem.typeOf(bottle));
        // OUTPUT must be empty or a non-full stack of glass bottles, because a fully emptied
        // bottle is added there.
        boolean room = empties.isEmpty() || empties.is(Items.GLASS_BOTTLE) && empties.getCount() < empties.getMaxStackSize();
        if (note == null || !room) return 0;

        int left = EssenceBottleItem.amountOf(bottle);
        // The jar decides how much of this note it accepts; the pour is limited to the request and
        // to what the bottle holds.
        int poured = jar.acceptNote(note, Math.min(ml, left), simulate);
        if (simulate || poured <= 0) return poured;
        // A partial pour stores a copy with the lowered amount, e.g. 100 ml left and 30 poured
        // leaves 70; a full pour clears INPUT and adds one glass bottle to OUTPUT.
        if (poured < left) {
            ItemStack rest = bottle.copy();
            rest.set(ModDataComponents.ESSENCE_AMOUNT.get(), left - poured);
            items.setStackInSlot(INPUT, rest);
        } else {
            items.setStackInSlot(INPUT, ItemStack.EMPTY);
            items.setStackInSlot(OUTPUT, new ItemStack(Items.GLASS_BOTTLE, empties.getCount() + 1));
        }
        return poured;
    }

    /**
     * True while the output bottle holds a known note below capacity and an adjacent jar is unset
     * or holds that same note.
     */
    private boolean stillFilling(ItemStack bottle) {
        NoteType note = NoteType.byId(EssenceBottleItem.typeOf(bottle));
        if (note == null || EssenceBottleItem.amountOf(bottle) >= bottleCapacity()) return false;
        NoteJarBlockEntity jar = jar();
        return jar != null && (jar.note() == null || jar.note() == note);
    }

    /**
     * Percent for the menu: drained share of an input note bottle, otherwise fill level of OUTPUT.
     * Example: capacity 1000 with 250 left gives 750 * 100 / 1000 = 75. The long product avoids
     * int overflow and the result is clamped to 0..100.
     */
    public int progress() {
        ItemStack input = items.getStackInSlot(INPUT);
        int ml = NoteType.isNote(EssenceBottleItem.typeOf(input))
                ? bottleCapacity() - EssenceBottleItem.amountOf(input)
                : EssenceBottleItem.amountOf(items.getStackInSlot(OUTPUT));
        return Math.clamp(ml * 100L / bottleCapacity(), 0, 100);
    }

    public void dropContents() {
        for (int slot = 0; slot < items.getSlots(); slot++)
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), items.getStackInSlot(slot));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Inventory goes under "inventory" and the banked fraction under "Strokes"; loadAdditional
        // reads the same keys.
        tag.put("inventory", items.serializeNBT(registries));
        tag.putFloat("Strokes", strokes);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("inventory"));
        strokes = tag.getFloat("Strokes");
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new EssencePumpMenu(containerId, inventory, this);
    }
}
