// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

// Biome tints: the stand-in has no biome colour maps, so the plains colours are answered.
public class BiomeColors {
    public static final int PLAINS_GRASS = 0x91BD59;
    public static final int PLAINS_FOLIAGE = 0x77AB2F;

    public static int getAverageGrassColor(BlockGetter level, BlockPos pos) {
        return PLAINS_GRASS;
    }

    public static int getAverageFoliageColor(BlockGetter level, BlockPos pos) {
        return PLAINS_FOLIAGE;
    }
}
