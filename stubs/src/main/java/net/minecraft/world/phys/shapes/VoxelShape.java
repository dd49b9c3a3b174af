// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A union of boxes (block-local coordinates). */
public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return this.boxes.isEmpty();
    }

    public double min(Direction.Axis axis) {
        double v = Double.POSITIVE_INFINITY;
        for (AABB box : this.boxes) v = Math.min(v, box.min(axis));
        return v;
    }

    public double max(Direction.Axis axis) {
        double v = Double.NEGATIVE_INFINITY;
        for (AABB box : this.boxes) v = Math.max(v, box.max(axis));
        return v;
    }

    public AABB bounds() {
        if (this.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB all = this.boxes.get(0);
        for (AABB box : this.boxes) all = all.minmax(box);
        return all;
    }

    public List<AABB> toAabbs() {
        return new ArrayList<>(this.boxes);
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : this.boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> moved = new ArrayList<>();
        for (AABB box : this.boxes) moved.add(box.move(x, y, z));
        return new VoxelShape(moved);
    }

    public VoxelShape optimize() {
        return Shapes.join(this, Shapes.empty(), BooleanOp.OR);
    }

    public VoxelShape singleEncompassing() {
        return this.isEmpty() ? Shapes.empty() : Shapes.create(this.bounds());
    }

    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (this.isEmpty()) return null;
        Vec3 dir = to.subtract(from);
        if (dir.lengthSqr() < 1.0E-7) return null;
        Vec3 probe = from.add(dir.scale(0.001));
        for (AABB box : this.boxes) {
            if (box.move(pos).contains(probe)) {
                return new BlockHitResult(probe, Direction.getNearest(dir.x, dir.y, dir.z).getOpposite(), pos, true);
            }
        }
        return AABB.clip(this.boxes, from, to, pos);
    }

    /**
     * Equal box lists count as equal here, so the same geometry split into other boxes is unequal;
     * Minecraft's VoxelShape keeps Object identity, where geometry is compared with
     * Shapes.joinIsNotEmpty and NOT_SAME.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof VoxelShape other && this.boxes.equals(other.boxes);
    }

    @Override
    public int hashCode() {
        return this.boxes.hashCode();
    }

    @Override
    public String toString() {
        return "VoxelShape" + this.boxes;
    }
}
