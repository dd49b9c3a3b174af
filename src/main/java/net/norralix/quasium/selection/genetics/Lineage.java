package net.norralix.quasium.selection.genetics;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.selection.SelectionRegistry;

/**
 * Genetic lineage of a tobacco item: the set of varieties it descends from.
 * A single variety is implicit in the item; two or more distinct varieties make
 * a hybrid, stored on the item and shown as the variety names joined by " x ".
 */
public final class Lineage {

    private Lineage() {
    }

    /** Varieties the item carries: the stored lineage if set, else the item's own variety. */
    public static List<String> of(ItemStack stack) {
        List<String> persisted = stack.get(SelectionRegistry.TOBACCO_LINEAGE.get());
        // An empty stored list counts as absent and falls back to the item's own variety.
        if (persisted != null && !persisted.isEmpty()) return persisted;
        return List.of(TobaccoVarieties.getVariety(stack));
    }

    /** Persist a hybrid lineage onto the item (single-variety stays implicit). */
    public static void apply(ItemStack stack, List<String> founders) {
        // A non-hybrid list leaves the item unchanged, including any lineage already stored on it.
        if (isHybrid(founders))
            stack.set(SelectionRegistry.TOBACCO_LINEAGE.get(), List.copyOf(new TreeSet<>(founders)));
    }

    /** Merged variety set of two lineages, sorted and deduplicated. */
    public static List<String> merge(Collection<String> a, Collection<String> b) {
        TreeSet<String> merged = new TreeSet<>(a);
        merged.addAll(b);
        return List.copyOf(merged);
    }

    /** A hybrid has at least two distinct varieties. */
    public static boolean isHybrid(Collection<String> founders) {
        // Duplicates do not count: ["a", "a"] is not a hybrid.
        return new TreeSet<>(founders).size() >= 2;
    }

    /** Canonical order-independent identifier: sorted varieties joined by "+". */
    public static String key(Collection<String> founders) {
        // Example: ["b", "a", "b"] gives "a+b". These keys are saved in player data and the world
        // pool, so changing the separator or the order stops matching stored keys.
        return String.join("+", new TreeSet<>(founders));
    }

    /** Translated display name for a lineage. */
    public static MutableComponent displayName(Collection<String> founders) {
        MutableComponent name = Component.empty();
        for (String founder : new TreeSet<>(founders)) {
            // The first appended name becomes a sibling, so the separator only ever goes between
            // names.
            if (!name.getSiblings().isEmpty()) name.append(" x ");
            name.append(Component.translatable("quasium.variety." + founder));
        }
        return name;
    }
}
