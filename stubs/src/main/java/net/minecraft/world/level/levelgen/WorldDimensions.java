// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;

/** The dimensions a new world is made with. */
public record WorldDimensions(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
}
