package net.norralix.quasium.golem;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * One golem's view of the marks it is bound to, cached per mark type so the
 * neighbourhood is not scanned on every question.
 *
 * <p>A cached list is re-checked each time it is read, so a mark that
 * vanished or changed drops out at once; only newly placed marks wait for
 * the next scan, which happens once the cache is a second old.
 */
final class BoundMarks {
    private static final int RESCAN_TICKS = 20;

    private final Map<MarkType, Scan> scans = new EnumMap<>(MarkType.class);

    private record Scan(long at, List<BlockPos> marks) {}

    /** The marks of {@code type} this golem is bound to. */
    List<BlockPos> of(WorkerGolem golem, MarkType type) {
        Level level = golem.level();
        long now = level.getGameTime();
        Scan scan = scans.get(type);

        // A cache stamped later than the current game time counts as stale and is rescanned rather
        // than trusted.
        if (scan != null && now >= scan.at() && now - scan.at() < RESCAN_TICKS) {
            // The stored list is not pruned, so every read re-checks each cached mark. A fresh
            // scan is returned as stored, unfiltered.
            return scan.marks()
                    .stream()
                    .filter(pos -> stillBound(level, pos, type, golem.getUUID()))
                    .toList();
        }

        List<BlockPos> found = SmokeMarks.near(level, golem.blockPosition(),
                GolemBindings.markRadius(), type, golem.getUUID());
        scans.put(type, new Scan(now, found));
        return found;
    }

    /** Drops all cached scans. */
    void forget() {
        scans.clear();
    }

    private static boolean stillBound(Level level, BlockPos pos, MarkType type, UUID golem) {
        // An unloaded position counts as not bound, and its block entity is never asked for.
        return level.isLoaded(pos)
                && level.getBlockEntity(pos) instanceof SmokeMarkBlockEntity mark
                && mark.type() == type
                && mark.golems().contains(golem);
    }
}
