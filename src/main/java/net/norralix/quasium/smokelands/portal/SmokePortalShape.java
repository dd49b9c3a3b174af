package net.norralix.quasium.smokelands.portal;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The shape of a smoke portal: an opening 2 wide and 3 tall, lined on all four sides with {@linkplain SmokePortals#FRAMES
 * frame blocks}.
 */
public record SmokePortalShape(BlockPos origin, Direction.Axis axis) {
    public static final int WIDTH = 2;
    public static final int HEIGHT = 3;

    /**
     * A frame that encloses {@code inside} in at least one orientation, with the opening free of anything but another
     * portal block. Every placement of the opening that contains {@code inside} is tried, so a portal is found from any
     * block of its opening.
     */
    public static Optional<SmokePortalShape> find(final LevelAccessor level, final BlockPos inside) {
        // X is tried first, so when a spot fits both orientations, the X portal wins.
        for (Direction.Axis axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            Direction right = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
            for (int across = 0; across < WIDTH; across++) {
                for (int up = 0; up < HEIGHT; up++) {
                    // Shifts the origin left by across and down by up. That gives 6 candidate
                    // origins per axis and 12 in all.
                    SmokePortalShape shape = new SmokePortalShape(inside.relative(right, -across).below(up), axis);
                    if (shape.isFramed(level) && shape.isOpen(level)) {
                        return Optional.of(shape);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /** The block a given step right and up of the opening's bottom-left block. */
    public BlockPos at(final int across, final int up) {
        // "Right" is the positive direction of the axis: east for X, south for Z.
        return origin.relative(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE), across).above(up);
    }

    /** Whether frame blocks line all four sides of the opening; the corners are not checked. */
    public boolean isFramed(final LevelAccessor level) {
        for (int across = 0; across < WIDTH; across++) {
            // Row -1 is the bottom frame and row HEIGHT is the top frame.
            if (!isFrame(level.getBlockState(at(across, -1))) || !isFrame(level.getBlockState(at(across, HEIGHT)))) {
                return false;
            }
        }
        for (int up = 0; up < HEIGHT; up++) {
            if (!isFrame(level.getBlockState(at(-1, up))) || !isFrame(level.getBlockState(at(WIDTH, up)))) {
                return false;
            }
        }
        return true;
    }

    /** Whether the opening holds nothing but air or portal blocks. */
    private boolean isOpen(final LevelAccessor level) {
        for (int across = 0; across < WIDTH; across++) {
            for (int up = 0; up < HEIGHT; up++) {
                BlockState state = level.getBlockState(at(across, up));
                // Portal blocks count as open, so a frame that is already lit is still found.
                if (!(state.isAir() || state.is(SmokePortals.PORTAL.get()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Raises the portal blocks across the opening. */
    public void fill(final LevelAccessor level) {
        BlockState portal = SmokePortals.PORTAL.get().defaultBlockState().setValue(SmokePortalBlock.AXIS, axis);
        for (int across = 0; across < WIDTH; across++) {
            for (int up = 0; up < HEIGHT; up++) {
                // UPDATE_NEIGHBORS is not set and UPDATE_KNOWN_SHAPE is set, so neighbours,
                // including the portal blocks just placed, get no update for each placement.
                level.setBlock(at(across, up), portal, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }

    /** Whether {@code state} is a block the frame is made of. */
    public static boolean isFrame(final BlockState state) {
        return state.is(SmokePortals.FRAMES);
    }
}
