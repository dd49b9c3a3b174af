package net.norralix.quasium.magic.page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.MagicMath;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.Spell;

/**
 * The player's tetrad and what it amounts to — the living side of the page system.
 * {@link PageCatalog} answers "what does a page contain" from data; this answers
 * "what can this player do right now", which is bottles on them.
 */
public final class Tetrads {

    private Tetrads() {}

    /** The tetrad in this player's hands, off-hand first, else the first one stowed on them. */
    public static ItemStack find(Player player) {
        // The off-hand is checked before the main hand, so with a tetrad in each hand the off-hand
        // one is used.
        if (player.getOffhandItem().getItem() instanceof SpellTetradItem) return player.getOffhandItem();
        if (player.getMainHandItem().getItem() instanceof SpellTetradItem) return player.getMainHandItem();
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof SpellTetradItem) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** Note supply summed across all carried bottles — the currency pages spend. */
    public static Map<NoteType, Integer> available(List<FocusEssence> focus) {
        PageCatalog catalog = PageCatalog.get();
        EnumMap<NoteType, Integer> available = new EnumMap<>(NoteType.class);
        for (FocusEssence bottle : focus) {
            if (bottle.isEmpty()) continue;
            // A bottle adds its full ml to every note its essence carries: a 100 ml bottle with
            // two notes adds 100 to each.
            catalog.notesOf(bottle.essence())
                    .forEach(note -> available.merge(note, bottle.ml(), Integer::sum));
        }
        return available;
    }

    /** Every note the page needs and the focus cannot cover — empty means it will fire. */
    public static Set<NoteType> missing(CompiledPage page, List<FocusEssence> focus) {
        // A seal is not paid in notes at all: it wants matching essence in the focus.
        if (page.isSeal()) {
            return castsSeal(page, focus) ? Set.of() : EnumSet.copyOf(sealNotes(page));
        }
        Map<NoteType, Integer> available = available(focus);
        Set<NoteType> missing = EnumSet.noneOf(NoteType.class);
        page.noteCost().forEach((note, cost) -> {
            // A note absent from the supply counts as zero, so any positive cost for it is
            // missing.
            if (available.getOrDefault(note, 0) < cost) missing.add(note);
        });
        // A bottle's ml can only be spent once, so pay the notes in the same order drain does.
        List<FocusEssence> remaining = new ArrayList<>(focus);
        page.noteCost().forEach((note, cost) -> {
            List<FocusEssence> after = drain(remaining, Map.of(note, cost), 1);
            if (totalMl(remaining) - totalMl(after) < cost) missing.add(note);
            remaining.clear();
            remaining.addAll(after);
        });
        return missing;
    }

    private static int totalMl(List<FocusEssence> bottles) {
        return bottles.stream().mapToInt(FocusEssence::ml).sum();
    }

    /** Whether the focus essences match one of the seal's input alternatives. */
    private static boolean castsSeal(CompiledPage page, List<FocusEssence> focus) {
        Spell legacy = page.spell();
        // A negative result means no input alternative matched.
        return MagicMath.matchAlternative(legacy.inputs(), FocusEssence.activeEssences(focus)) >= 0;
    }

    /** The notes of the essences in a seal's first input alternative, or every note if there are none. */
    private static Set<NoteType> sealNotes(CompiledPage page) {
        Set<NoteType> notes = EnumSet.noneOf(NoteType.class);
        PageCatalog catalog = PageCatalog.get();
        if (!page.spell().inputs().isEmpty()) {
            page.spell().inputs().getFirst().keySet().forEach(essence -> notes.addAll(catalog.notesOf(essence)));
        }
        // With no inputs or no known notes, every note is reported, so the result is never empty
        // for a seal that cannot be cast.
        return notes.isEmpty() ? EnumSet.allOf(NoteType.class) : notes;
    }

    /**
     * Spend ml from the bottles to cover {@code cost} times {@code multiplier}, draining
     * the most specific bottle first so a broad blend is not burned feeding a plain page.
     * Returns the new bottle set rather than mutating, so casting is one assignment.
     */
    public static List<FocusEssence> drain(List<FocusEssence> focus, Map<NoteType, Integer> cost,
            int multiplier) {
        // Works on a copy; the caller's list is left unchanged.
        List<FocusEssence> bottles = new ArrayList<>(focus);
        PageCatalog catalog = PageCatalog.get();
        // The bottles list is updated as each note is paid, so notes paid later see what earlier
        // notes left.
        cost.forEach((note, amount) -> {
            // With a cost of 20 and a multiplier of 3, 60 ml is taken for this note.
            int left = amount * multiplier;
            // Narrowest sources first: bottles carrying the fewest notes pay before broader ones.
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < bottles.size(); i++) {
                if (!bottles.get(i).isEmpty() && catalog.notesOf(bottles.get(i).essence()).contains(note)) {
                    order.add(i);
                }
            }
            // The sort is stable, so bottles with the same number of notes pay in list order.
            order.sort(Comparator.comparingInt(
                    i -> catalog.notesOf(bottles.get(i).essence()).size()));
            for (int i : order) {
                if (left <= 0) break;
                FocusEssence bottle = bottles.get(i);
                // A cost of 60 against a one-note 40 ml bottle and a three-note 50 ml bottle
                // empties the first and leaves 30 ml in the second. If the bottles run out, the
                // rest goes unpaid and nothing reports it.
                int taken = Math.min(left, bottle.ml());
                bottles.set(i, new FocusEssence(bottle.essence(), bottle.ml() - taken));
                left -= taken;
            }
        });
        return bottles;
    }
}
