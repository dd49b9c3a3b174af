// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Fired on the mod bus once per registry. Every entry registered here is created, handed to
 * {@code sink} (which puts it into the host's registry) and recorded in {@link #getRegistered()}.
 */
public class RegisterEvent extends Event implements IModBusEvent {
    /** Puts one created entry into the host's registry. */
    @FunctionalInterface
    public interface Sink {
        void accept(Registry<?> registry, ResourceLocation id, Object value);
    }

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;
    private final Sink sink;
    private final Map<ResourceLocation, Object> registered = new LinkedHashMap<>();

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry, Sink sink) {
        this.registryKey = registryKey;
        this.registry = registry;
        this.sink = sink;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key.equals(registryKey) ? (Registry<T>) registry : null;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> valueSupplier) {
        if (!key.equals(registryKey)) {
            return;
        }
        if (registered.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        T value = valueSupplier.get();
        registered.put(id, value);
        if (value instanceof net.neoforged.neoforge.attachment.AttachmentType<?> attachment) {
            net.neoforged.neoforge.attachment.AttachmentType.bindId(attachment, id);
        }
        if (sink != null) {
            sink.accept(registry, id, value);
        }
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (key.equals(registryKey)) {
            consumer.accept((id, value) -> register(key, id, () -> value));
        }
    }

    /** What was registered in this event, in order. */
    public Map<ResourceLocation, Object> getRegistered() {
        return registered;
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceLocation id, T value);
    }
}
