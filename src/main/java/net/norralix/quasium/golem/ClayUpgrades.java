package net.norralix.quasium.golem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.norralix.quasium.Config;
import net.norralix.quasium.magic.NoteType;

/**
 * The clay golem's two refillable note slots. A note is poured in whole charges
 * into a slot holding the same note or a free one; each task spends from every
 * filled slot, and a slot that runs dry is cleared.
 */
final class ClayUpgrades {

    /** The notes worth pouring. */
    static final Set<NoteType> USEFUL = EnumSet.of(NoteType.MENTHOL, NoteType.NECTAR,
            NoteType.DEW, NoteType.ASH, NoteType.RESIN);

    private static final int SLOTS = 2;
    /**
     * A slot is empty exactly when its note is null and its ml is 0. pour, spendTask and load all
     * keep this true.
     */
    private final NoteType[] notes = new NoteType[SLOTS];
    private final int[] ml = new int[SLOTS];

    boolean active(NoteType note) {
        for (NoteType slot : notes) if (slot == note) return true;
        return false;
    }

    boolean hasRoomFor(NoteType note) {
        return slotFor(note) >= 0;
    }

    /** Pours whole charges only; the remainder is left. Returns the ml taken. */
    int pour(NoteType note, int available) {
        int slot = slotFor(note);
        int perCharge = Config.CLAY_UPGRADE_ML_PER_CHARGE.getAsInt();
        // For example, with 250 ml per charge and 730 available, 500 is taken and 230 is left.
        int taken = available / perCharge * perCharge;
        // With no usable slot, or less than one whole charge, nothing is taken and the slot is
        // left unchanged.
        if (slot < 0 || taken <= 0) return 0;
        notes[slot] = note;
        ml[slot] += taken;
        return taken;
    }

    /** One task done: every filled slot pays its cost. */
    void spendTask() {
        int cost = Config.CLAY_UPGRADE_ML_PER_TASK.getAsInt();
        for (int slot = 0; slot < SLOTS; slot++) {
            if (notes[slot] == null) continue;
            // The cost is clamped at 0. For example, 30 ml left with a cost of 50 gives 0, and the
            // slot is cleared.
            ml[slot] = Math.max(0, ml[slot] - cost);
            if (ml[slot] == 0) notes[slot] = null;  // dry slot cleared
        }
    }

    List<Component> describe(boolean sommelier, boolean toolkeeper) {
        int perCharge = Config.CLAY_UPGRADE_ML_PER_CHARGE.getAsInt();
        List<Component> lines = new ArrayList<>();
        for (int slot = 0; slot < SLOTS; slot++) {
            lines.add(notes[slot] == null ? Component.translatable("quasium.clay_golem.slot_empty", slot + 1)
                    : Component.translatable("quasium.clay_golem.slot", slot + 1,
                    notes[slot].displayName(), ml[slot],
                    Mth.positiveCeilDiv(ml[slot], perCharge)));
        }
        if (sommelier) lines.add(Component.translatable("quasium.clay_golem.sommelier_on"));
        if (toolkeeper) lines.add(Component.translatable("quasium.clay_golem.toolkeeper_on"));
        return lines;
    }

    /** Same note if present, else a free slot, else -1. */
    private int slotFor(NoteType note) {
        int slot = 0;
        while (slot < SLOTS && notes[slot] != note) slot++;
        if (slot < SLOTS) return slot;
        slot = 0;
        while (slot < SLOTS && notes[slot] != null) slot++;
        return slot < SLOTS ? slot : -1;
    }

    ListTag save() {
        ListTag list = new ListTag();
        for (int slot = 0; slot < SLOTS; slot++) {
            CompoundTag entry = new CompoundTag();
            if (notes[slot] != null) {
                entry.putString("note", notes[slot].id());
                entry.putInt("ml", ml[slot]);
            }
            // Empty entries are still written, so each list index matches its slot.
            list.add(entry);
        }
        return list;
    }

    /** Missing, short or foreign (unknown note id) entries restore as empty. */
    void load(ListTag list) {
        for (int slot = 0; slot < SLOTS; slot++) {
            // An out-of-range index yields an empty compound, so ml reads 0 and the slot restores
            // as empty.
            CompoundTag entry = list.getCompound(slot);
            int amount = entry.getInt("ml");
            notes[slot] = amount > 0 ? NoteType.byId(entry.getString("note")) : null;
            ml[slot] = notes[slot] == null ? 0 : amount;
        }
    }
}
