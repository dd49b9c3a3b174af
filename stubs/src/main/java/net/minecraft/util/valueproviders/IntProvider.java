// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.util.valueproviders;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    /** Written with its "type", as the game reads it. */
    private static final Codec<UniformInt> UNIFORM_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("type").forGetter(provider -> "minecraft:uniform"),
            Codec.INT.fieldOf("min_inclusive").forGetter(UniformInt::getMinValue),
            Codec.INT.fieldOf("max_inclusive").forGetter(UniformInt::getMaxValue)
    ).apply(i, (type, min, max) -> UniformInt.of(min, max)));
    /**
     * Reads only a plain int or the uniform form, ignoring "type", and writes any non-constant
     * provider as uniform over its bounds. The game dispatches by type over all kinds.
     */
    public static final Codec<IntProvider> CODEC = Codec.either(Codec.INT, UNIFORM_CODEC).xmap(
            either -> either.map(ConstantInt::of, u -> (IntProvider) u),
            provider -> provider instanceof ConstantInt c ? Either.left(c.getValue()) : Either.right(UniformInt.of(provider.getMinValue(), provider.getMaxValue())));
    public static final Codec<IntProvider> NON_NEGATIVE_CODEC = codec(0, Integer.MAX_VALUE);
    public static final Codec<IntProvider> POSITIVE_CODEC = codec(1, Integer.MAX_VALUE);

    public static Codec<IntProvider> codec(int min, int max) {
        return CODEC.validate(p -> p.getMinValue() < min || p.getMaxValue() > max
                ? com.mojang.serialization.DataResult.error(() -> "Value provider too low or high: [" + p.getMinValue() + "-" + p.getMaxValue() + "]")
                : com.mojang.serialization.DataResult.success(p));
    }

    public abstract int sample(RandomSource random);

    public abstract int getMinValue();

    public abstract int getMaxValue();
}
