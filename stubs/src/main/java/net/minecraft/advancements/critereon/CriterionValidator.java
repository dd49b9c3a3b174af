// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class CriterionValidator {
    private final List<String> checked = new ArrayList<>();

    public void validateEntity(Optional<ContextAwarePredicate> predicate, String name) {
        predicate.ifPresent(found -> checked.add(name));
    }

    public void validateEntity(ContextAwarePredicate predicate, String name) {
        checked.add(name);
    }

    public List<String> checked() {
        return checked;
    }
}
