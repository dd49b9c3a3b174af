// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public static AABB unitCubeFromLowerCorner(Vec3 v) {
        return new AABB(v.x, v.y, v.z, v.x + 1.0, v.y + 1.0, v.z + 1.0);
    }

    public static AABB encapsulatingFullBlocks(BlockPos a, BlockPos b) {
        return new AABB(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }

    /** The blocks of the box, inclusive at both corners, as a box of space. */
    public static AABB of(net.minecraft.world.level.levelgen.structure.BoundingBox box) {
        return new AABB(box.minX(), box.minY(), box.minZ(), box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1);
    }

    public static AABB ofSize(Vec3 center, double xs, double ys, double zs) {
        return new AABB(center.x - xs / 2.0, center.y - ys / 2.0, center.z - zs / 2.0,
                center.x + xs / 2.0, center.y + ys / 2.0, center.z + zs / 2.0);
    }

    public AABB setMinX(double v) { return new AABB(v, minY, minZ, maxX, maxY, maxZ); }
    public AABB setMinY(double v) { return new AABB(minX, v, minZ, maxX, maxY, maxZ); }
    public AABB setMinZ(double v) { return new AABB(minX, minY, v, maxX, maxY, maxZ); }
    public AABB setMaxX(double v) { return new AABB(minX, minY, minZ, v, maxY, maxZ); }
    public AABB setMaxY(double v) { return new AABB(minX, minY, minZ, maxX, v, maxZ); }
    public AABB setMaxZ(double v) { return new AABB(minX, minY, minZ, maxX, maxY, v); }

    public double min(Direction.Axis axis) {
        return switch (axis) {
            case X -> this.minX;
            case Y -> this.minY;
            case Z -> this.minZ;
        };
    }

    public double max(Direction.Axis axis) {
        return switch (axis) {
            case X -> this.maxX;
            case Y -> this.maxY;
            case Z -> this.maxZ;
        };
    }

    public AABB contract(double x, double y, double z) {
        double x1 = minX, y1 = minY, z1 = minZ, x2 = maxX, y2 = maxY, z2 = maxZ;
        if (x < 0) x1 -= x; else if (x > 0) x2 -= x;
        if (y < 0) y1 -= y; else if (y > 0) y2 -= y;
        if (z < 0) z1 -= z; else if (z > 0) z2 -= z;
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public AABB expandTowards(Vec3 v) {
        return this.expandTowards(v.x, v.y, v.z);
    }

    public AABB expandTowards(double x, double y, double z) {
        double x1 = minX, y1 = minY, z1 = minZ, x2 = maxX, y2 = maxY, z2 = maxZ;
        if (x < 0) x1 += x; else if (x > 0) x2 += x;
        if (y < 0) y1 += y; else if (y > 0) y2 += y;
        if (z < 0) z1 += z; else if (z > 0) z2 += z;
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB inflate(double v) {
        return this.inflate(v, v, v);
    }

    public AABB deflate(double x, double y, double z) {
        return this.inflate(-x, -y, -z);
    }

    public AABB deflate(double v) {
        return this.inflate(-v);
    }

    public AABB intersect(AABB o) {
        return new AABB(Math.max(minX, o.minX), Math.max(minY, o.minY), Math.max(minZ, o.minZ),
                Math.min(maxX, o.maxX), Math.min(maxY, o.maxY), Math.min(maxZ, o.maxZ));
    }

    public AABB minmax(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public AABB move(double x, double y, double z) {
        return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB move(BlockPos pos) {
        return this.move(pos.getX(), pos.getY(), pos.getZ());
    }

    public AABB move(Vec3 v) {
        return this.move(v.x, v.y, v.z);
    }

    public boolean intersects(AABB o) {
        return this.intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean intersects(Vec3 a, Vec3 b) {
        return this.intersects(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z),
                Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    public boolean contains(Vec3 v) {
        return this.contains(v.x, v.y, v.z);
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public double getSize() {
        return (this.getXsize() + this.getYsize() + this.getZsize()) / 3.0;
    }

    public double getXsize() { return maxX - minX; }
    public double getYsize() { return maxY - minY; }
    public double getZsize() { return maxZ - minZ; }

    public double distanceToSqr(Vec3 v) {
        double dx = Math.max(Math.max(minX - v.x, v.x - maxX), 0.0);
        double dy = Math.max(Math.max(minY - v.y, v.y - maxY), 0.0);
        double dz = Math.max(Math.max(minZ - v.z, v.z - maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] t = {1.0};
        Direction side = clipSide(this, from, to, t);
        if (side == null) return Optional.empty();
        double d = t[0];
        return Optional.of(from.add((to.x - from.x) * d, (to.y - from.y) * d, (to.z - from.z) * d));
    }

    /** Slab test: the face first crossed going from {@code from} to {@code to}; t[0] gets the fraction. */
    static Direction clipSide(AABB box, Vec3 from, Vec3 to, double[] t) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double tmin = 0.0, tmax = t[0];
        Direction face = null;
        double[] o = {from.x, from.y, from.z};
        double[] d = {dx, dy, dz};
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        Direction[] neg = {Direction.WEST, Direction.DOWN, Direction.NORTH};
        Direction[] pos = {Direction.EAST, Direction.UP, Direction.SOUTH};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i];
            double t2 = (hi[i] - o[i]) / d[i];
            Direction f = d[i] > 0 ? neg[i] : pos[i];
            if (t1 > t2) { double s = t1; t1 = t2; t2 = s; }
            if (t1 > tmin) { tmin = t1; face = f; }
            if (t2 < tmax) tmax = t2;
            if (tmin > tmax) return null;
        }
        // No entry face means the start is inside the box, and this stub then reports a hit at the
        // start itself (t stays 0) on the face nearest the reverse of the ray, in both clip
        // methods; vanilla gives no hit for a ray that begins inside. Example: box 0..1 on each
        // axis, from (0.5, 0.5, 0.5) to (2, 0.5, 0.5): the x entry fraction is -1/3, not above 0,
        // so face stays null and the hit is (0.5, 0.5, 0.5) on WEST.
        if (face == null) {
            // the start lies inside the box
            if (!(from.x >= box.minX && from.x <= box.maxX && from.y >= box.minY && from.y <= box.maxY && from.z >= box.minZ && from.z <= box.maxZ)) return null;
            face = Direction.getNearest(-dx, -dy, -dz);
        }
        t[0] = tmin;
        return face;
    }

    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] best = {1.0};
        Direction side = null;
        for (AABB box : boxes) {
            double[] t = {best[0]};
            Direction s = clipSide(box.move(pos), from, to, t);
            if (s != null && t[0] <= best[0]) {
                best[0] = t[0];
                side = s;
            }
        }
        if (side == null) return null;
        double d = best[0];
        return new BlockHitResult(from.add((to.x - from.x) * d, (to.y - from.y) * d, (to.z - from.z) * d), side, pos, false);
    }

    public boolean hasNaN() {
        return Double.isNaN(minX) || Double.isNaN(minY) || Double.isNaN(minZ) || Double.isNaN(maxX) || Double.isNaN(maxY) || Double.isNaN(maxZ);
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
    }

    public Vec3 getBottomCenter() {
        return new Vec3((minX + maxX) / 2.0, minY, (minZ + maxZ) / 2.0);
    }

    public Vec3 getMinPosition() {
        return new Vec3(minX, minY, minZ);
    }

    public Vec3 getMaxPosition() {
        return new Vec3(maxX, maxY, maxZ);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AABB b)) return false;
        return Double.compare(b.minX, minX) == 0 && Double.compare(b.minY, minY) == 0 && Double.compare(b.minZ, minZ) == 0
                && Double.compare(b.maxX, maxX) == 0 && Double.compare(b.maxY, maxY) == 0 && Double.compare(b.maxZ, maxZ) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
