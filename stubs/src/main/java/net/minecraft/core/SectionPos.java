// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public static final int SECTION_BITS = 4;
    public static final int SECTION_SIZE = 16;
    public static final int SECTION_MASK = 15;

    SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static SectionPos of(long packed) {
        return new SectionPos(x(packed), y(packed), z(packed));
    }

    public static int blockToSectionCoord(int value) {
        return value >> SECTION_BITS;
    }

    public static int blockToSectionCoord(double value) {
        return (int) Math.floor(value) >> SECTION_BITS;
    }

    public static int sectionRelative(int value) {
        return value & SECTION_MASK;
    }

    public static int sectionToBlockCoord(int value) {
        return value << SECTION_BITS;
    }

    public static int sectionToBlockCoord(int value, int offset) {
        return sectionToBlockCoord(value) + offset;
    }

    public static long asLong(int x, int y, int z) {
        long packed = 0L;
        packed |= ((long) x & 4194303L) << 42;
        packed |= ((long) y & 1048575L);
        return packed | ((long) z & 4194303L) << 20;
    }

    public static int x(long packed) {
        return (int) (packed << 0 >> 42);
    }

    public static int y(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int z(long packed) {
        return (int) (packed << 22 >> 42);
    }

    /**
     * In this stub every section is put into a list before streaming, so a 10 by 10 by 10 range
     * holds 1000 objects at once; Minecraft's version yields the sections lazily from a
     * spliterator.
     */
    public static java.util.stream.Stream<SectionPos> betweenClosedStream(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        java.util.List<SectionPos> out = new java.util.ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) out.add(of(x, y, z));
            }
        }
        return out.stream();
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    public int minBlockX() {
        return sectionToBlockCoord(x());
    }

    public int minBlockY() {
        return sectionToBlockCoord(y());
    }

    public int minBlockZ() {
        return sectionToBlockCoord(z());
    }

    public int maxBlockX() {
        return sectionToBlockCoord(x(), 15);
    }

    public int maxBlockY() {
        return sectionToBlockCoord(y(), 15);
    }

    public int maxBlockZ() {
        return sectionToBlockCoord(z(), 15);
    }

    public BlockPos origin() {
        return new BlockPos(minBlockX(), minBlockY(), minBlockZ());
    }

    public BlockPos center() {
        return origin().offset(8, 8, 8);
    }

    public long asLong() {
        return asLong(x(), y(), z());
    }

    @Override
    public SectionPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new SectionPos(x() + dx, y() + dy, z() + dz);
    }
}
