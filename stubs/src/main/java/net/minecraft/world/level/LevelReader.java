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
        return true;
    }

    default boolean isLoaded(BlockPos pos) {
        return this.hasChunkAt(pos);
    }

    default boolean isAreaLoaded(BlockPos center, int range) {
        return true;
    }

    default DimensionType dimensionType() {
        return null;
    }

    default int getSeaLevel() {
        return 63;
    }

    default int getRawBrightness(BlockPos pos, int amount) {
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
