// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityCapability<T, C> {
    private final ResourceLocation name;
    private final Map<EntityType<?>, List<ICapabilityProvider<? super Entity, C, T>>> providers = new IdentityHashMap<>();

    private EntityCapability(ResourceLocation name) {
        this.name = name;
    }

    /**
     * The type and context classes are dropped and this class has no typeClass or contextClass
     * accessors, unlike NeoForge's capabilities, which keep both.
     */
    public static <T, C> EntityCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new EntityCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    @SuppressWarnings("unchecked")
    <E extends Entity> void register(EntityType<E> type, ICapabilityProvider<? super E, C, T> provider) {
        providers.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<? super Entity, C, T>) provider);
    }

    public T getCapability(Entity entity, C context) {
        List<ICapabilityProvider<? super Entity, C, T>> list = providers.get(entity.getType());
        if (list == null) {
            return null;
        }
        for (ICapabilityProvider<? super Entity, C, T> provider : list) {
            T found = provider.getCapability(entity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
