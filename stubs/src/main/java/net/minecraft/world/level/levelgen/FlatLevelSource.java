// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

/** The flat preset's generator: its layers, one block high each, from the bottom of the world up, in every column. */
public class FlatLevelSource extends ChunkGenerator {
    private final List<BlockState> layers;

    public FlatLevelSource(List<BlockState> layers) {
        this.layers = List.copyOf(layers);
    }

    @Override
    public void fillFromNoise(LevelChunk chunk) {
        int bottom = chunk.getLevel().getMinBuildHeight();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int layer = 0; layer < this.layers.size(); layer++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockState(pos.set(chunk.getPos().getMinBlockX() + x, bottom + layer, chunk.getPos().getMinBlockZ() + z), this.layers.get(layer));
                }
            }
        }
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return level.getMinBuildHeight() + this.layers.size();
    }
}
