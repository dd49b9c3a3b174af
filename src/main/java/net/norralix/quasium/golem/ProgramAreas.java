package net.norralix.quasium.golem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.norralix.quasium.golem.program.ProgramBlock;

/**
 * The walking order of area blocks: every block in a box, nearest first. Orders are cached by
 * box and origin, so a box already sorted is not sorted again.
 */
final class ProgramAreas {

    /** How many orders the cache holds before it is cleared. */
    private static final int KEPT_ORDERS = 4;

    /** A box as walked: its two corners, and the origin it is sorted from. */
    private record Box(BlockPos from, BlockPos to, BlockPos origin) {
    }

    private final Map<Box, List<BlockPos>> orders = new HashMap<>();

    /** The box's blocks nearest first from {@code origin}; empty while unmarked. */
    List<BlockPos> order(ProgramBlock area, BlockPos origin) {
        // Either corner unmarked gives an empty order.
        if (area.a().isEmpty() || area.b().isEmpty()) return List.of();
        Box box = new Box(
                area.a().get().where().pos(),
                area.b().get().where().pos(),
                origin
        );
        List<BlockPos> known = orders.get(box);
        // The cached list itself is handed out, so callers share it and must not change it.
        if (known != null) return known;

        // At KEPT_ORDERS entries the whole cache is dropped rather than one entry. A fifth box
        // sorts from scratch.
        if (orders.size() >= KEPT_ORDERS) orders.clear();
        List<BlockPos> blocks = new ArrayList<>();
        for (BlockPos pos : ZoneBox.blocks(BoundingBox.fromCorners(box.from(), box.to()))) {
            // Copied so stored positions stay fixed even if the iterator reuses a mutable
            // position.
            blocks.add(pos.immutable());
        }
        // Squared distance: from origin (0,0,0), (1,0,0) at 1 comes before (1,1,0) at 2. The sort
        // is stable, so ties keep the box's own order.
        blocks.sort(Comparator.comparingDouble(candidate -> candidate.distSqr(origin)));
        orders.put(box, blocks);
        return blocks;
    }
}
