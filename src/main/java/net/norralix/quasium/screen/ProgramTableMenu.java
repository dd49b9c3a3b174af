/*
 * Gives the program table one card slot, then 27 main inventory and 9 hotbar slots. On the server
 * the block entity is present, and the data slots read its running mask and golem count live. The
 * client has no table, so a plain data container filled by data slot sync stands in. The 64-bit
 * mask travels as four 16-bit parts, and runningMask puts them back together. Edits and card
 * operations take effect only on the server, and the card slot's item goes back to the player when
 * the menu closes.
 */
package net.norralix.quasium.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramEdit;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The program table: one program card slot, then the player inventory. The running mask and golem count
 * are synced through data slots; edits are applied server-side.
 */
public class ProgramTableMenu extends AbstractContainerMenu {

    /** The card slot's index. */
    public static final int CARD_SLOT = 0;

    /**
     * Shared with the hotbar, which sits on the same row at y 212.
     */
    public static final int CARD_X = 175;
    public static final int CARD_Y = 212;

    /**
     * Main inventory rows sit at y 154, 172 and 190.
     */
    public static final int INVENTORY_Y = 154;

    /**
     * Four 16-bit parts cover the 64-bit running mask.
     */
    private static final int MASK_PARTS = 4;
    private static final int MASK_BITS = 16;
    /**
     * The golem count takes the data slot right after the mask parts, index 4.
     */
    private static final int GOLEMS = MASK_PARTS;

    /**
     * Five data slots: mask parts at 0 to 3 and the golem count at 4.
     */
    private static final int DATA_SLOTS = MASK_PARTS + 1;

    /**
     * Known on both sides; the client reads it from the opening buffer.
     */
    private final BlockPos pos;
    @Nullable
    private final ProgramTableBlockEntity table;
    /**
     * The card lives in this menu, not in the block entity, which is why removed hands it back.
     */
    private final Container card = new SimpleContainer(1);
    private final ContainerData data;

    /** Client-side, from the payload the extension menu opened with. */
    public ProgramTableMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The opening buffer must begin with the table's block position.
        this(containerId, inventory, buf.readBlockPos(), null);
    }

    /** Server-side. */
    public ProgramTableMenu(int containerId, Inventory inventory, ProgramTableBlockEntity table) {
        this(containerId, inventory, table.getBlockPos(), table);
    }

    private ProgramTableMenu(int containerId, Inventory inventory, BlockPos pos,
                             @Nullable ProgramTableBlockEntity table) {
        super(ModMenuTypes.PROGRAM_TABLE_MENU.get(), containerId);
        this.pos = pos;
        this.table = table;
        // The client gets a writable container that sync fills; the server gets a read-only view
        // of the table.
        this.data = table == null ? new SimpleContainerData(DATA_SLOTS) : tableData(table);

        // Only program cards may be placed in the card slot.
        addSlot(new Slot(this.card, 0, CARD_X, CARD_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ProgramBlocks.PROGRAM_CARD.get());
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // The hotbar shares the card slot's row, at y 212.
            addSlot(new Slot(inventory, column, 8 + column * 18, CARD_Y));
        }
        // Registers all five values so they sync to the client.
        addDataSlots(data);
    }

    private static ContainerData tableData(ProgramTableBlockEntity table) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                // Index 4 reports how many golems the table lists.
                if (index == GOLEMS) {
                    return table.golems().size();
                }
                // Index i takes bits 16i to 16i + 15: a mask of 0x0000000100000003 gives part 0 =
                // 3 and part 1 = 1.
                return (int) ((table.runningMask() >>> (index * MASK_BITS)) & 0xffff);
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_SLOTS;
            }
        };
    }

    public BlockPos pos() {
        return pos;
    }

    /** The program table block entity at this menu's position, if there is one. */
    @Nullable
    public ProgramTableBlockEntity table(Level level) {
        // Looked up by position, so it works on the client too. Null when the block entity is
        // missing or of another type.
        return level.getBlockEntity(pos) instanceof ProgramTableBlockEntity seen ? seen : null;
    }

    /** The table's program, or the empty program when no table is there. */
    public Program program(Level level) {
        ProgramTableBlockEntity seen = table(level);
        return seen == null ? Program.EMPTY : seen.program();
    }

    /**
     * With no table found this returns false, so an unknown position is never reported as far.
     */
    public boolean far(Level level, MarkedPlace place) {
        ProgramTableBlockEntity seen = table(level);
        return seen != null && !seen.reaches(place);
    }

    /** The running mask, rebuilt from its 16-bit data slot parts. */
    public long runningMask() {
        // Masking each part with 0xffff stops a part that reads back negative from spreading sign
        // bits into higher parts. Parts 3 and 1 at indices 0 and 1 give 0x10003.
        long mask = 0;
        for (int part = 0; part < MASK_PARTS; part++) {
            mask |= ((long) (data.get(part) & 0xffff)) << (part * MASK_BITS);
        }
        return mask;
    }

    public int golems() {
        return data.get(GOLEMS);
    }

    public ItemStack card() {
        return card.getItem(CARD_SLOT);
    }

    /** Applies an edit server-side; card operations save to or load from the card slot. */
    public boolean edit(Player player, ProgramEdit edit) {
        // On the client the table is null, so every edit returns false there.
        if (table == null) {
            return false;
        }
        // Card save and load are handled here; every other operation goes to the table along with
        // the cursor stack.
        return switch (edit.op()) {
            case SAVE_CARD -> saveCard();
            case LOAD_CARD -> loadCard();
            default -> table.apply(edit, player, getCarried());
        };
    }

    private boolean saveCard() {
        ItemStack stack = card();
        // Needs a program card in the slot and a non-empty program on the table.
        if (!stack.is(ProgramBlocks.PROGRAM_CARD.get()) || table.program().isEmpty()) {
            return false;
        }
        // Writes the program as a data component onto the card in place, then marks the container
        // changed so the change is noticed.
        stack.set(ProgramBlocks.PROGRAM.get(), table.program());
        card.setChanged();
        return true;
    }

    private boolean loadCard() {
        Program stored = card().get(ProgramBlocks.PROGRAM.get());
        // Rejects a card with no stored program, an empty program, or one the table cannot fit.
        if (stored == null || stored.isEmpty() || !ProgramTableBlockEntity.fits(stored)) {
            return false;
        }
        table.setProgram(stored);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The card slot moves into all inventory slots, with the hotbar end tried first. Any other
        // slot can only move into the card slot, whose rule turns away non-cards. There is no
        // shift-move between inventory and hotbar.
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        if (index == CARD_SLOT) {
            if (!moveItemStackTo(stack, 1, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, CARD_SLOT, CARD_SLOT + 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (table != null) {
            // Only the server holds the real card, so it is handed back to the player or dropped
            // only when a table is present.
            clearContainer(player, card);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The player must have edit rights for the table and be within 4 blocks of it.
        return table != null
                && !table.isRemoved()
                && table.mayEdit(player)
                && player.canInteractWithBlock(table.getBlockPos(), 4.0);
    }
}
