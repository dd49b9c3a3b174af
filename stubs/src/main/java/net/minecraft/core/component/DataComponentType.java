// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    Codec<DataComponentType<?>> CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec());
    StreamCodec<RegistryFriendlyByteBuf, DataComponentType<?>> STREAM_CODEC = StreamCodec.recursive(self -> ByteBufCodecs.registry(Registries.DATA_COMPONENT_TYPE));
    Codec<DataComponentType<?>> PERSISTENT_CODEC = CODEC.validate(type -> type.isTransient()
            ? com.mojang.serialization.DataResult.error(() -> "Encountered transient component " + BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type))
            : com.mojang.serialization.DataResult.success(type));

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    default boolean isTransient() {
        return codec() == null;
    }

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * Does nothing in this stub, whereas the game wraps the persistent codec in an encoding
         * cache at build time.
         */
        public Builder<T> cacheEncoding() {
            return this;
        }

        /**
         * The game's build() throws when no network codec was set. This one derives one from the
         * persistent codec, or keeps none, so the failure only surfaces later when streamCodec()
         * is called.
         */
        public DataComponentType<T> build() {
            StreamCodec<? super RegistryFriendlyByteBuf, T> network = streamCodec != null ? streamCodec
                    : codec != null ? ByteBufCodecs.fromCodecWithRegistries(codec) : null;
            return new SimpleType<>(codec, network);
        }

        static class SimpleType<T> implements DataComponentType<T> {
            private final Codec<T> codec;
            private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

            SimpleType(Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
                this.codec = codec;
                this.streamCodec = streamCodec;
            }

            @Override
            public Codec<T> codec() {
                return codec;
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                if (streamCodec == null) throw new IllegalStateException(this + " is not synchronized over the network");
                return streamCodec;
            }

            @Override
            public String toString() {
                net.minecraft.resources.ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                return id != null ? id.toString() : "DataComponentType@" + Integer.toHexString(hashCode());
            }
        }
    }
}
