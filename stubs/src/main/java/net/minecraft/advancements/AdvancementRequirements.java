// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Groups of criterion names: every group needs one of its names done. */
public record AdvancementRequirements(List<List<String>> requirements) {
    public static final AdvancementRequirements EMPTY = new AdvancementRequirements(List.of());

    public static AdvancementRequirements allOf(Collection<String> names) {
        return new AdvancementRequirements(names.stream().map(List::of).toList());
    }

    public static AdvancementRequirements anyOf(Collection<String> names) {
        return new AdvancementRequirements(List.of(List.copyOf(names)));
    }

    public int size() {
        return requirements.size();
    }

    public boolean test(Predicate<String> done) {
        if (requirements.isEmpty()) {
            return false;
        }
        for (List<String> group : requirements) {
            if (group.stream().noneMatch(done)) {
                return false;
            }
        }
        return true;
    }

    public int count(Predicate<String> done) {
        int count = 0;
        for (List<String> group : requirements) {
            if (group.stream().anyMatch(done)) {
                count++;
            }
        }
        return count;
    }

    public boolean isEmpty() {
        return requirements.isEmpty();
    }

    public Set<String> names() {
        // The set is ordered by first appearance here, while the game collects names into an
        // unordered hash set.
        Set<String> names = new LinkedHashSet<>();
        requirements.forEach(names::addAll);
        return names;
    }

    public interface Strategy {
        Strategy AND = AdvancementRequirements::allOf;
        Strategy OR = AdvancementRequirements::anyOf;

        AdvancementRequirements create(Collection<String> names);
    }
}
