// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.presets;

import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

/** A world type: the dimensions it makes. */
public class WorldPreset {
    private final Map<ResourceKey<LevelStem>, LevelStem> dimensions;

    public WorldPreset(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
        this.dimensions = dimensions;
    }

    public WorldDimensions createWorldDimensions() {
        return new WorldDimensions(dimensions);
    }

    public Optional<LevelStem> overworld() {
        ResourceLocation overworld = ResourceLocation.withDefaultNamespace("overworld");
        return dimensions.entrySet().stream().filter(entry -> entry.getKey().location().equals(overworld))
                .map(Map.Entry::getValue).findFirst();
    }
}
