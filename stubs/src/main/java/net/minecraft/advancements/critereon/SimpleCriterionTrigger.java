// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/**
 * A trigger that keeps, per player, the criteria that listen to it (those of the advancements the
 * player has not done); firing it for a player awards each of them whose instance passes.
 */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<PlayerAdvancements, Set<Listener<T>>> players = new HashMap<>();

    @Override
    public final void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener) {
        players.computeIfAbsent(advancements, key -> new LinkedHashSet<>()).add(listener);
    }

    @Override
    public final void removePlayerListener(PlayerAdvancements advancements, Listener<T> listener) {
        Set<Listener<T>> listeners = players.get(advancements);
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                players.remove(advancements);
            }
        }
    }

    @Override
    public final void removePlayerListeners(PlayerAdvancements advancements) {
        players.remove(advancements);
    }

    protected void trigger(ServerPlayer player, Predicate<T> test) {
        PlayerAdvancements advancements = player.getAdvancements();
        Set<Listener<T>> listeners = players.get(advancements);
        if (listeners == null) {
            return;
        }
        List<Listener<T>> passed = new ArrayList<>();
        for (Listener<T> listener : listeners) {
            T instance = listener.trigger();
            // Minecraft tests the player condition through a loot context built from the player.
            // This stub hands the player to the predicate directly, so only its location test
            // applies.
            if (instance.player().map(predicate -> predicate.matches(player)).orElse(true) && test.test(instance)) {
                passed.add(listener);
            }
        }
        passed.forEach(listener -> listener.run(advancements));
    }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();

        @Override
        default void validate(CriterionValidator validator) {
            validator.validateEntity(player(), ".player");
        }
    }
}
