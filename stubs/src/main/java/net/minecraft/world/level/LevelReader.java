// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    RegistryAccess registryAccess();

    Holder<Biome> getBiome(BlockPos pos);

    LevelChunk getChunk(int x, int z);

    boolean hasChunk(int x, int z);

    default boolean isEmptyBlock(BlockPos pos) {
        return this.getBlockState(pos).isAir();
    }

    default boolean hasChunkAt(BlockPos pos) {
        return this.hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Deprecated
    default boolean hasChunksAt(BlockPos from, BlockPos to) {
        // This is always true here, while Minecraft checks every chunk between the two corners.
        return true;
    }

    default boolean hasChunksAt(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        if (maxY < this.getMinBuildHeight() || minY >= this.getMaxBuildHeight()) return false;
        for (int x = minX >> 4; x <= maxX >> 4; x++) {
            for (int z = minZ >> 4; z <= maxZ >> 4; z++) {
                if (!this.hasChunk(x, z)) return false;
            }
        }
        return true;
    }

    /** One above the highest block of the column that the heightmap counts, or the bottom of the world. */
    default int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        return this.getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15);
    }

    default BlockPos getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), this.getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default int getLogicalHeight() {
        DimensionType type = this.dimensionType();
        return type != null ? type.logicalHeight() : this.getHeight();
    }

    default boolean isLoaded(BlockPos pos) {
        return this.hasChunkAt(pos);
    }

    default boolean isAreaLoaded(BlockPos center, int range) {
        return true;
    }

    default DimensionType dimensionType() {
        // This is null unless overridden, so getLogicalHeight then falls back to the full height.
        return null;
    }

    default int getSeaLevel() {
        // The value is fixed at 63 whatever the level, while in Minecraft each level supplies its
        // own sea level.
        return 63;
    }

    default int getRawBrightness(BlockPos pos, int amount) {
        // Only the light that the block at pos gives out counts here, while Minecraft reads the
        // light engine, sky light included.
        return Math.max(0, this.getLightEmission(pos) - amount);
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return this.getRawBrightness(pos, 0);
    }

    boolean canSeeSky(BlockPos pos);

    boolean containsAnyLiquid(AABB box);

    boolean noCollision(Entity entity, AABB box);

    default boolean noCollision(Entity entity) {
        return this.noCollision(entity, entity.getBoundingBox());
    }

    default boolean noCollision(AABB box) {
        return this.noCollision(null, box);
    }
}
