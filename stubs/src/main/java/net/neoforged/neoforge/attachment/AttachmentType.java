// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** Data attached to an entity, block entity, chunk or level: a default, and optionally a save codec. */
public final class AttachmentType<T> {
    /**
     * Ids come only from these static maps, which bindId fills, rather than from NeoForge's
     * attachment-type registry; a type never bound has no id, so serializeAttachments skips it.
     */
    private static final Map<AttachmentType<?>, ResourceLocation> IDS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, AttachmentType<?>> BY_ID = new ConcurrentHashMap<>();

    final Function<IAttachmentHolder, T> defaultValueSupplier;
    final Codec<T> codec;
    final Predicate<? super T> shouldSerialize;
    final boolean copyOnDeath;
    final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.codec = builder.codec;
        this.shouldSerialize = builder.shouldSerialize;
        this.copyOnDeath = builder.copyOnDeath;
        this.streamCodec = builder.streamCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(holder -> defaultValueSupplier.get());
    }

    public T createDefault(IAttachmentHolder holder) {
        return defaultValueSupplier.apply(holder);
    }

    public Codec<T> codec() {
        return codec;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    public boolean shouldSerialize(T value) {
        return codec != null && shouldSerialize.test(value);
    }

    /** Records the registry id of a type (done when it is registered). */
    public static void bindId(AttachmentType<?> type, ResourceLocation id) {
        IDS.put(type, id);
        BY_ID.put(id, type);
    }

    public static ResourceLocation idOf(AttachmentType<?> type) {
        return IDS.get(type);
    }

    public static AttachmentType<?> byId(ResourceLocation id) {
        return BY_ID.get(id);
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValueSupplier;
        private Codec<T> codec;
        private Predicate<? super T> shouldSerialize = value -> true;
        private boolean copyOnDeath;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        private Builder(Function<IAttachmentHolder, T> defaultValueSupplier) {
            this.defaultValueSupplier = defaultValueSupplier;
        }

        public Builder<T> serialize(Codec<T> codec) {
            return serialize(codec, value -> true);
        }

        public Builder<T> serialize(Codec<T> codec, Predicate<? super T> shouldSerialize) {
            this.codec = codec;
            this.shouldSerialize = shouldSerialize;
            return this;
        }

        public Builder<T> copyOnDeath() {
            if (codec == null) {
                throw new IllegalStateException("copyOnDeath requires a serializer");
            }
            this.copyOnDeath = true;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
