package net.norralix.quasium.golem.program;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the older row-based program format: eight rows of three slots each, two marker
 * slots and one filter slot per row, and turns it into a {@link Program}.
 */
final class OldProgramRows {
    private static final int ROWS = 8;
    private static final int SLOTS_PER_ROW = 3;

    /** The upgraded program and the marker items that were held in the old slots. */
    record Upgrade(Program program, List<ItemStack> markers) {
    }

    private OldProgramRows() {
    }

    static boolean present(CompoundTag save) {
        return save.contains("Rows", Tag.TAG_LIST);
    }

    static Upgrade read(CompoundTag save, HolderLookup.Provider registries) {
        // Row r keeps marker a in slot 3r, marker b in 3r+1 and its filter in 3r+2, so 24 slots in
        // all.
        ItemStackHandler slots = new ItemStackHandler(ROWS * SLOTS_PER_ROW);
        slots.deserializeNBT(registries, save.getCompound("Slots"));
        ListTag rows = save.getList("Rows", Tag.TAG_COMPOUND);

        List<ProgramBlock> blocks = new ArrayList<>();
        List<ItemStack> markers = new ArrayList<>();
        // Row of the last for-each, or -2 for none. It is not -1, because row 0 checks against row
        // - 1 = -1 and would then be taken as a body.
        int cornerRow = -2;
        for (int row = 0; row < ROWS; row++) {
            ItemStack a = slots.getStackInSlot(row * SLOTS_PER_ROW);
            ItemStack b = slots.getStackInSlot(row * SLOTS_PER_ROW + 1);
            // Markers are collected from every row, even rows with no known type, so none of the
            // held items are lost.
            if (!a.isEmpty()) markers.add(a.copy());
            if (!b.isEmpty()) markers.add(b.copy());

            BlockKind kind = kind(rows.getCompound(row).getString("Type"));
            // A missing or unknown type skips the row, and the gap means the next row no longer
            // counts as right after a for-each.
            if (kind == null) continue;
            // The number is clamped to the kind's range, so a saved 0 for repeat becomes 1.
            ProgramBlock block = ProgramBlock.of(kind).withNumber(rows.getCompound(row).getInt("Number"));
            if (kind.usesFilter()) {
                block = block.withFilter(ProgramTableBlockEntity.ghost(
                        slots.getStackInSlot(row * SLOTS_PER_ROW + 2), registries));
            }
            // A for-each always starts a new block, even directly after another for-each, so
            // for-eaches never end up nested.
            if (kind == BlockKind.FOR_EACH || cornerRow != row - 1) {
                block = block.withPlace(0, kind.usesA() ? place(a) : Optional.empty())
                        .withPlace(1, kind.usesB() ? place(b) : Optional.empty());
                blocks.add(block);
                // A row directly after an area becomes that area's body.
                cornerRow = kind == BlockKind.FOR_EACH ? row : -2;
            } else {
                // Only one row becomes the body. cornerRow still names the for-each row, so the
                // row after this one starts a new block.
                blocks.set(blocks.size() - 1, blocks.getLast().withBody(0, List.of(block)));
            }
        }
        return new Upgrade(new Program(blocks), markers);
    }

    @Nullable
    private static BlockKind kind(String old) {
        // The old format called the for-each row "area".
        return "area".equals(old) ? BlockKind.FOR_EACH : BlockKind.CODEC.byName(old);
    }

    private static Optional<MarkedPlace> place(ItemStack card) {
        // Empty when the marker carries no marked place.
        return Optional.ofNullable(card.get(ProgramBlocks.MARKED_PLACE.get()));
    }
}
