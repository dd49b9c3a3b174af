// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.world.entity.Entity;

/** A condition on the player an advancement criterion is tested for (here: an entity predicate). */
public class ContextAwarePredicate {
    public static final ContextAwarePredicate ANY = new ContextAwarePredicate(Optional.empty());
    /** Written as its entity predicate. */
    public static final Codec<ContextAwarePredicate> CODEC = EntityPredicate.CODEC.xmap(EntityPredicate::wrap,
            predicate -> predicate.entity.orElse(EntityPredicate.ANY));

    private final Optional<EntityPredicate> entity;

    public ContextAwarePredicate(Optional<EntityPredicate> entity) {
        this.entity = entity;
    }

    public Optional<EntityPredicate> entity() {
        return entity;
    }

    public boolean matches(Entity subject) {
        return entity.map(predicate -> predicate.matches(subject)).orElse(true);
    }
}
