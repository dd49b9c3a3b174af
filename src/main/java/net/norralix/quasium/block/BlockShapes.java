package net.norralix.quasium.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shape tables for horizontally facing blocks, built by rotating one shape
 * instead of writing each facing out by hand.
 */
public final class BlockShapes {

	private BlockShapes() {
	}

	/**
	 * Builds a yaw table from the shape a model bakes to facing {@code modelFacing}.
	 * Turning clockwise about +Y maps north to east, east to south, south to west
	 * and west back to north, which is {@link Direction#getClockWise()}.
	 */
	public static Map<Direction, VoxelShape> horizontal(Direction modelFacing, VoxelShape shape) {
		// Only the four horizontal facings are filled, so get() for UP or DOWN returns null.
		Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
		var facing = modelFacing;
		// Four quarter turns cover every horizontal facing. modelFacing gets the shape unrotated.
		for (int i = 0; i < 4; i++) {
			shapes.put(facing, shape);
			shape = clockwise(shape);
			facing = facing.getClockWise();
		}
		return shapes;
	}

	/** A quarter turn about +Y: (x, z) -> (1 - z, x). */
	private static VoxelShape clockwise(VoxelShape shape) {
		VoxelShape turned = Shapes.empty();
		for (AABB box : shape.toAabbs()) {
			// Coordinates are in block units 0..1. A box at x 0..0.25, z 0..0.5 turns into x
			// 0.5..1, z 0..0.25.
			turned = Shapes.or(turned, Shapes.box(
					1 - box.maxZ, box.minY, box.minX,
					1 - box.minZ, box.maxY, box.maxX));
		}
		return turned;
	}
}
