package net.norralix.quasium.selection.genetics;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * One tobacco variety: star ratings (1..5), whether it is wild, the soil block
 * tag it grows on, and an optional native dimension with a growth rate elsewhere.
 * Loaded per id from {@code tobacco_variety} datapack entries.
 */
public record VarietyDefinition(
        int strength,
        int yield,
        int quality,
        boolean wild,
        TagKey<Block> soil,
        Optional<ResourceKey<Level>> nativeDimension,
        int foreignGrowthPct
) {

    public static final TagKey<Block> DEFAULT_SOIL = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("quasium", "tobacco_soil"));

    /**
     * Datapack stars outside 1..5 fail to parse, so loaded ratings already lie in the range
     * Genetics.clamp keeps.
     */
    private static final Codec<Integer> STARS = Codec.intRange(Genetics.MIN_STARS, Genetics.MAX_STARS);

    /**
     * foreign_growth_pct has a lower bound of 1, so a plant in a foreign dimension always grows
     * somewhat. When the field is absent, growth is full everywhere. VarietySyncPayload also uses
     * this codec, so every field here is sent to clients too.
     */
    public static final Codec<VarietyDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            STARS.fieldOf("strength").forGetter(VarietyDefinition::strength),
            STARS.fieldOf("yield").forGetter(VarietyDefinition::yield),
            STARS.fieldOf("quality").forGetter(VarietyDefinition::quality),
            Codec.BOOL.optionalFieldOf("wild", false).forGetter(VarietyDefinition::wild),
            TagKey.codec(Registries.BLOCK).optionalFieldOf("soil", DEFAULT_SOIL)
                    .forGetter(VarietyDefinition::soil),
            ResourceKey.codec(Registries.DIMENSION).optionalFieldOf("native_dimension")
                    .forGetter(VarietyDefinition::nativeDimension),
            Codec.intRange(1, 100).optionalFieldOf("foreign_growth_pct", 100)
                    .forGetter(VarietyDefinition::foreignGrowthPct)).apply(instance, VarietyDefinition::new));

    /**
     * Growth rate as a percentage for a plant standing in this level: full
     * outside of a native-dimension restriction, reduced in foreign dimensions.
     */
    public int growthPct(Level level) {
        // Example: with native dimension the Nether and foreign_growth_pct 25, the rate is 25 in
        // the overworld and 100 in the Nether. With no native dimension it is always 100.
        return nativeDimension.isEmpty() || nativeDimension.get().equals(level.dimension())
                ? 100 : foreignGrowthPct;
    }
}
