// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public static final ChunkPos ZERO = new ChunkPos(0, 0);
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ChunkPos(long packed) {
        this(getX(packed), getZ(packed));
    }

    public static long asLong(int x, int z) {
        return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
    }

    public static long asLong(BlockPos pos) {
        return asLong(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public long toLong() {
        return asLong(this.x, this.z);
    }

    public static int getX(long packed) {
        return (int) (packed & 4294967295L);
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32 & 4294967295L);
    }

    public int getMiddleBlockX() {
        return this.getBlockX(8);
    }

    public int getMiddleBlockZ() {
        return this.getBlockZ(8);
    }

    public int getMinBlockX() {
        return this.x << 4;
    }

    public int getMinBlockZ() {
        return this.z << 4;
    }

    public int getMaxBlockX() {
        return this.getBlockX(15);
    }

    public int getMaxBlockZ() {
        return this.getBlockZ(15);
    }

    public int getBlockX(int offset) {
        return (this.x << 4) + offset;
    }

    public int getBlockZ(int offset) {
        return (this.z << 4) + offset;
    }

    public BlockPos getWorldPosition() {
        return new BlockPos(this.getMinBlockX(), 0, this.getMinBlockZ());
    }

    public BlockPos getMiddleBlockPosition(int y) {
        return new BlockPos(this.getMiddleBlockX(), y, this.getMiddleBlockZ());
    }

    public BlockPos getBlockAt(int x, int y, int z) {
        return new BlockPos(this.getBlockX(x), y, this.getBlockZ(z));
    }

    public int getChessboardDistance(ChunkPos other) {
        return Math.max(Math.abs(this.x - other.x), Math.abs(this.z - other.z));
    }

    /**
     * Builds the whole square eagerly as a list, with z changing fastest inside each x; Minecraft
     * streams it lazily and varies x fastest, so code that relies on visit order behaves
     * differently here.
     */
    public static java.util.stream.Stream<ChunkPos> rangeClosed(ChunkPos center, int radius) {
        java.util.List<ChunkPos> list = new java.util.ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) list.add(new ChunkPos(center.x + dx, center.z + dz));
        }
        return list.stream();
    }

    /**
     * The same order difference applies: this walks every z for one x before stepping x, while
     * Minecraft steps x first and moves z only after reaching to.x.
     */
    public static java.util.stream.Stream<ChunkPos> rangeClosed(ChunkPos from, ChunkPos to) {
        java.util.List<ChunkPos> list = new java.util.ArrayList<>();
        int stepX = from.x < to.x ? 1 : -1;
        int stepZ = from.z < to.z ? 1 : -1;
        for (int x = from.x; ; x += stepX) {
            for (int z = from.z; ; z += stepZ) {
                list.add(new ChunkPos(x, z));
                if (z == to.z) break;
            }
            if (x == to.x) break;
        }
        return list.stream();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos other && other.x == this.x && other.z == this.z;
    }

    @Override
    public int hashCode() {
        return 1664525 * this.x + 1013904223 ^ 1664525 * (this.z ^ -559038737) + 1013904223;
    }

    @Override
    public String toString() {
        return "[" + this.x + ", " + this.z + "]";
    }
}
