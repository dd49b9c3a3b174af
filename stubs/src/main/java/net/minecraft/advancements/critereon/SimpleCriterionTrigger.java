// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/**
 * A trigger that tests, for a player, every not-yet-done criterion of the server's advancements
 * that listens to it, and awards the criteria whose instance passes. Each trigger is recorded.
 */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final List<ServerPlayer> triggered = new ArrayList<>();

    @SuppressWarnings("unchecked")
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        triggered.add(player);
        if (player.server == null) {
            return;
        }
        PlayerAdvancements advancements = player.getAdvancements();
        for (AdvancementHolder holder : List.copyOf(player.server.getAdvancements().getAllAdvancements())) {
            AdvancementProgress progress = advancements.getOrStartProgress(holder);
            if (progress.isDone()) {
                continue;
            }
            for (Map.Entry<String, Criterion<?>> entry : holder.value().criteria().entrySet()) {
                Criterion<?> criterion = entry.getValue();
                if (criterion.trigger() != this) {
                    continue;
                }
                var done = progress.getCriterion(entry.getKey());
                if (done != null && done.isDone()) {
                    continue;
                }
                T instance = (T) criterion.triggerInstance();
                if (instance.player().map(predicate -> predicate.matches(player)).orElse(true) && test.test(instance)) {
                    advancements.award(holder, entry.getKey());
                }
            }
        }
    }

    /** The players this trigger fired for, in order. */
    public List<ServerPlayer> triggered() {
        return triggered;
    }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();

        @Override
        default void validate(CriterionValidator validator) {
            validator.validateEntity(player(), ".player");
        }
    }
}
