// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The index of a level's points of interest by position. The level reports each block change
 * (onBlockStateChange); ensureLoadedAndValid drops records whose block is gone.
 */
public class PoiManager {
    public enum Occupancy {
        HAS_SPACE(PoiRecord::hasSpace),
        IS_OCCUPIED(PoiRecord::isOccupied),
        ANY(record -> true);

        private final Predicate<? super PoiRecord> test;

        Occupancy(Predicate<? super PoiRecord> test) {
            this.test = test;
        }

        public Predicate<? super PoiRecord> getTest() {
            return this.test;
        }
    }

    private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

    public PoiManager() {
    }

    /** Keeps the index in step with a block change at pos. */
    public synchronized void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        Optional<Holder<PoiType>> oldType = PoiTypes.forState(oldState);
        Optional<Holder<PoiType>> newType = PoiTypes.forState(newState);
        if (oldType.equals(newType) && this.records.containsKey(pos)) {
            return;
        }
        this.records.remove(pos);
        newType.ifPresent(type -> add(pos, type));
    }

    public synchronized void add(BlockPos pos, Holder<PoiType> type) {
        this.records.put(pos.immutable(), new PoiRecord(pos, type));
    }

    public synchronized void remove(BlockPos pos) {
        this.records.remove(pos);
    }

    public synchronized Optional<Holder<PoiType>> getType(BlockPos pos) {
        return Optional.ofNullable(this.records.get(pos)).map(PoiRecord::getPoiType);
    }

    /** Drops the records in the square around center whose block no longer is their POI. */
    public synchronized void ensureLoadedAndValid(LevelReader level, BlockPos center, int radius) {
        List<BlockPos> stale = new ArrayList<>();
        for (PoiRecord record : this.records.values()) {
            BlockPos pos = record.getPos();
            if (inSquare(pos, center, radius) && !record.getPoiType().value().is(level.getBlockState(pos))) {
                stale.add(pos);
            }
        }
        stale.forEach(this.records::remove);
    }

    private static boolean inSquare(BlockPos pos, BlockPos center, int radius) {
        return Math.abs(pos.getX() - center.getX()) <= radius && Math.abs(pos.getZ() - center.getZ()) <= radius;
    }

    private synchronized List<PoiRecord> snapshot() {
        return List.copyOf(this.records.values());
    }

    /** The records whose x and z lie within radius of center (any height). */
    public Stream<PoiRecord> getInSquare(Predicate<Holder<PoiType>> type, BlockPos center, int radius,
            Occupancy occupancy) {
        return snapshot().stream()
                .filter(record -> inSquare(record.getPos(), center, radius))
                .filter(record -> type.test(record.getPoiType()))
                .filter(occupancy.getTest());
    }

    /** The records within radius (a sphere) of center. */
    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> type, BlockPos center, int radius,
            Occupancy occupancy) {
        long max = (long) radius * radius;
        return getInSquare(type, center, radius, occupancy)
                .filter(record -> record.getPos().distSqr(center) <= max);
    }

    public Stream<BlockPos> findAll(Predicate<Holder<PoiType>> type, Predicate<BlockPos> pos, BlockPos center,
            int radius, Occupancy occupancy) {
        return getInRange(type, center, radius, occupancy).map(PoiRecord::getPos).filter(pos);
    }

    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, Predicate<BlockPos> pos, BlockPos center,
            int radius, Occupancy occupancy) {
        return findAll(type, pos, center, radius, occupancy)
                .min(Comparator.comparingDouble(found -> found.distSqr(center)));
    }
}
