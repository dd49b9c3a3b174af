// Stand-in for net.minecraft (not served by any registry): only what quasium's data uses.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;

/** A height drawn evenly between two anchors: vanilla's uniform height, the only kind the data uses. */
public class HeightProvider {
    public static final Codec<HeightProvider> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("type").forGetter(provider -> "minecraft:uniform"),
            VerticalAnchor.CODEC.fieldOf("min_inclusive").forGetter(provider -> provider.minInclusive),
            VerticalAnchor.CODEC.fieldOf("max_inclusive").forGetter(provider -> provider.maxInclusive)
    ).apply(instance, (type, min, max) -> new HeightProvider(min, max)));

    private final VerticalAnchor minInclusive;
    private final VerticalAnchor maxInclusive;

    private HeightProvider(VerticalAnchor minInclusive, VerticalAnchor maxInclusive) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    public int sample(RandomSource random) {
        int min = minInclusive.y();
        int max = maxInclusive.y();
        return min >= max ? min : min + random.nextInt(max - min + 1);
    }
}
