// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static final double EPSILON = 1.0E-7;

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(x1, y1, z1, x2, y2, z2);
    }

    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x2 - x1 < EPSILON || y2 - y1 < EPSILON || z2 - z1 < EPSILON) return EMPTY;
        if (x1 == 0 && y1 == 0 && z1 == 0 && x2 == 1 && y2 == 1 && z2 == 1) return BLOCK;
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape create(AABB box) {
        return create(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape second) {
        return join(first, second, BooleanOp.OR);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape shape = first;
        for (VoxelShape other : others) shape = or(shape, other);
        return shape;
    }

    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        return !join(first, second, op).isEmpty();
    }

    /** Cuts space along every box edge of both shapes, keeps the cells the operation accepts, and merges them back into boxes. */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (op.apply(false, false)) throw new IllegalArgumentException("an infinite shape");
        TreeSet<Double> xs = new TreeSet<>(), ys = new TreeSet<>(), zs = new TreeSet<>();
        for (VoxelShape s : List.of(first, second)) {
            for (AABB b : s.boxes) {
                xs.add(b.minX); xs.add(b.maxX);
                ys.add(b.minY); ys.add(b.maxY);
                zs.add(b.minZ); zs.add(b.maxZ);
            }
        }
        double[] x = xs.stream().mapToDouble(Double::doubleValue).toArray();
        double[] y = ys.stream().mapToDouble(Double::doubleValue).toArray();
        double[] z = zs.stream().mapToDouble(Double::doubleValue).toArray();
        int nx = Math.max(0, x.length - 1), ny = Math.max(0, y.length - 1), nz = Math.max(0, z.length - 1);
        boolean[][][] full = new boolean[nx][ny][nz];
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                for (int k = 0; k < nz; k++) {
                    double cx = (x[i] + x[i + 1]) / 2, cy = (y[j] + y[j + 1]) / 2, cz = (z[k] + z[k + 1]) / 2;
                    full[i][j][k] = op.apply(inside(first, cx, cy, cz), inside(second, cx, cy, cz));
                }
            }
        }
        List<AABB> out = new ArrayList<>();
        for (int j = 0; j < ny; j++) {
            for (int k = 0; k < nz; k++) {
                for (int i = 0; i < nx; i++) {
                    if (!full[i][j][k]) continue;
                    int i2 = i;
                    while (i2 + 1 < nx && full[i2 + 1][j][k]) i2++;
                    int k2 = k;
                    while (k2 + 1 < nz && rowFull(full, i, i2, j, j, k2 + 1)) k2++;
                    int j2 = j;
                    while (j2 + 1 < ny && slabFull(full, i, i2, j2 + 1, k, k2)) j2++;
                    for (int a = i; a <= i2; a++) for (int b = j; b <= j2; b++) for (int c = k; c <= k2; c++) full[a][b][c] = false;
                    out.add(new AABB(x[i], y[j], z[k], x[i2 + 1], y[j2 + 1], z[k2 + 1]));
                }
            }
        }
        if (out.size() == 1 && out.get(0).equals(BLOCK.boxes.get(0))) return BLOCK;
        return out.isEmpty() ? EMPTY : new VoxelShape(out);
    }

    private static boolean rowFull(boolean[][][] full, int i1, int i2, int j1, int j2, int k) {
        for (int i = i1; i <= i2; i++) for (int j = j1; j <= j2; j++) if (!full[i][j][k]) return false;
        return true;
    }

    private static boolean slabFull(boolean[][][] full, int i1, int i2, int j, int k1, int k2) {
        for (int i = i1; i <= i2; i++) for (int k = k1; k <= k2; k++) if (!full[i][j][k]) return false;
        return true;
    }

    private static boolean inside(VoxelShape shape, double x, double y, double z) {
        for (AABB b : shape.boxes) {
            if (x > b.minX && x < b.maxX && y > b.minY && y < b.maxY && z > b.minZ && z < b.maxZ) return true;
        }
        return false;
    }

    public interface DoubleLineConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
