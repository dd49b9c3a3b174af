// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap chunkMap;
    private ChunkGenerator generator;
    private RandomState randomState;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public void setGenerator(ChunkGenerator generator) {
        this.generator = generator;
    }

    /** The generator's noise state for this level's seed, made when first asked for. */
    public RandomState randomState() {
        if (randomState == null) {
            NoiseGeneratorSettings settings = generator instanceof NoiseBasedChunkGenerator noise
                    ? noise.generatorSettings().value() : new NoiseGeneratorSettings(63);
            randomState = RandomState.create(settings, null, level.getSeed());
        }
        return randomState;
    }

    /** The chunk when the level holds it; the stand-in's level holds every chunk. */
    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }
}
