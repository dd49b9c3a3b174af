package net.norralix.quasium.smokelands.portal;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;

/**
 * Decides where somebody lands in the Smokelands: at the nearest existing portal, or at a new one built for them.
 *
 * <p>Portals are found by looking at the world, not remembered, so a portal smashed in the meantime is simply not
 * found and a new one is raised.
 */
public final class SmokeArrival {
    /** How far from the arrival point an existing portal is looked for. */
    private static final int SEARCH_RADIUS = 32;

    private SmokeArrival() {
    }

    /** Where somebody coming to {@code from} lands, building a portal there first if there isn't one nearby. */
    public static BlockPos arrive(final ServerLevel destination, final BlockPos from) {
        return nearestPortal(destination, from).orElseGet(() -> build(destination, from));
    }

    /** The bottom block of the portal closest to {@code from}, found through the POI index. */
    static Optional<BlockPos> nearestPortal(final ServerLevel destination, final BlockPos from) {
        PoiManager poi = destination.getPoiManager();
        // Loads the POI data within the radius, so portals in chunks not yet loaded are still
        // seen.
        poi.ensureLoadedAndValid(destination, from, SEARCH_RADIUS);

        // The search is a square, not a circle. Each record is checked against the actual block,
        // so a record left behind by a broken portal is skipped.
        return poi.getInSquare(type -> type.is(SmokePortals.POI_KEY), from, SEARCH_RADIUS, PoiManager.Occupancy.ANY)
                .map(PoiRecord::getPos)
                .filter(pos -> destination.getBlockState(pos).is(SmokePortals.PORTAL.get()))
                .min(Comparator.comparingDouble(pos -> pos.distSqr(from)))
                .map(pos -> bottomOf(destination, pos));
    }

    /** The lowest block of the portal column {@code pos} is in. */
    private static BlockPos bottomOf(final ServerLevel level, final BlockPos pos) {
        BlockPos bottom = pos;
        // Walks down through the portal column to its lowest portal block.
        while (level.getBlockState(bottom.below()).is(SmokePortals.PORTAL.get())) {
            bottom = bottom.below();
        }
        return bottom;
    }

    /** Builds a portal at {@code from}'s spot and returns where to stand. */
    static BlockPos build(final ServerLevel destination, final BlockPos from) {
        // Without this the column it stands on can read as void, and the portal is built out over nothing.
        destination.getChunk(from.getX() >> 4, from.getZ() >> 4);

        int ground = destination.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, from.getX(), from.getZ());
        // Keeps the portal and its top frame below the top of the logical height.
        int clearance = destination.getMinBuildHeight() + destination.getLogicalHeight() - 3 - 3;
        // The lower bound leaves room for the floor at y - 1. For example, with a minimum build
        // height of 0 and a logical height of 128, y is kept within 2 to 122, and the top frame at
        // y + 3 lands at 125 or lower.
        int y = Mth.clamp(ground, destination.getMinBuildHeight() + 2, clearance);

        // The X and Z of the departure are kept as they are; only Y is chosen.
        BlockPos origin = new BlockPos(from.getX(), y, from.getZ());
        SmokePortalShape shape = new SmokePortalShape(origin, Direction.Axis.X);
        BlockState frame = SmokelandsBlocks.PETRIFIED_SMOKE.get().defaultBlockState();

        // Lay a floor wherever the ground under the frame isn't solid, and clear the row in front of the opening.
        for (int across = -1; across <= 2; across++) {
            for (int side = -1; side <= 1; side++) {
                BlockPos floor = shape.at(across, -1).relative(Direction.SOUTH, side);
                if (!destination.getBlockState(floor).isSolid()) {
                    destination.setBlockAndUpdate(floor, frame);
                }
            }
            for (int up = 0; up < SmokePortalShape.HEIGHT; up++) {
                // Clears the row just south of the opening. This is where the returned position
                // stands.
                destination.setBlockAndUpdate(shape.at(across, up).south(), Blocks.AIR.defaultBlockState());
            }
            // The bottom and top frame rows run from -1 to 2, so they include the corners.
            destination.setBlockAndUpdate(shape.at(across, -1), frame);
            destination.setBlockAndUpdate(shape.at(across, SmokePortalShape.HEIGHT), frame);
        }
        for (int up = 0; up < SmokePortalShape.HEIGHT; up++) {
            destination.setBlockAndUpdate(shape.at(-1, up), frame);
            destination.setBlockAndUpdate(shape.at(2, up), frame);
        }
        // Filled last, after the whole frame is in place.
        shape.fill(destination);

        // One block south of the opening's bottom-left block, in the cleared row.
        return origin.south();
    }
}
