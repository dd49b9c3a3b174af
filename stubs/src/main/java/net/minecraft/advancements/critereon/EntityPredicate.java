// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Unlike Minecraft's EntityPredicate, which also tests type, distance, effects, equipment and
 * more, this stub keeps only the location test.
 */
public record EntityPredicate(Optional<LocationPredicate> located) {
    public static final EntityPredicate ANY = new EntityPredicate(Optional.empty());
    public static final Codec<EntityPredicate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            LocationPredicate.CODEC.optionalFieldOf("location").forGetter(EntityPredicate::located)
    ).apply(instance, EntityPredicate::new));

    public static ContextAwarePredicate wrap(EntityPredicate.Builder builder) {
        return wrap(builder.build());
    }

    public static ContextAwarePredicate wrap(EntityPredicate predicate) {
        return new ContextAwarePredicate(Optional.of(predicate));
    }

    public boolean matches(Entity entity) {
        if (located.isEmpty()) {
            return true;
        }
        return entity.level() instanceof ServerLevel level
                && located.get().matches(level, entity.getX(), entity.getY(), entity.getZ());
    }

    public static class Builder {
        private Optional<LocationPredicate> located = Optional.empty();

        public static Builder entity() {
            return new Builder();
        }

        public Builder located(LocationPredicate.Builder location) {
            this.located = Optional.of(location.build());
            return this;
        }

        public EntityPredicate build() {
            return new EntityPredicate(located);
        }
    }
}
