// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean intrusiveHolders) {
        super(key, lifecycle, intrusiveHolders);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    private T defaultValue() {
        return super.get(defaultKey);
    }

    @Override
    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public int getId(T value) {
        int id = super.getId(value);
        return id == -1 && defaultValue() != null ? super.getId(defaultValue()) : id;
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : super.get(id);
        return value != null ? value : defaultValue();
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(super.get(id));
    }

    @Override
    public T byId(int id) {
        T value = super.byId(id);
        return value != null ? value : defaultValue();
    }
}
