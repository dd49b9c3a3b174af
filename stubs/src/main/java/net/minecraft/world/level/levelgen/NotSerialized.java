// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

/** Codecs of worldgen settings the stand-in holds but neither reads nor writes: both ways give an error. */
public final class NotSerialized {
    private NotSerialized() {
    }

    public static <A> Codec<A> codec(String what) {
        return Codec.of(new Encoder<A>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return DataResult.error(() -> "the stand-in does not write " + what);
            }
        }, new Decoder<A>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return DataResult.error(() -> "the stand-in does not read " + what);
            }
        });
    }
}
