package net.norralix.quasium.golem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

/**
 * A mark's work area: the box from the mark to the corner stored in its smoke mark block
 * entity, or a default box around the mark when there is no corner.
 */
public final class ZoneBox {
    /** No corner: a plain 9x3x9 box around the mark. */
    public static final int DEFAULT_HALF = 4;
    /** Widest horizontal span a mark and its corner may describe. */
    public static final int MAX_SPAN = 32;
    /** Tallest span a mark and its corner may describe. */
    public static final int MAX_HEIGHT = 16;

    private ZoneBox() {}

    /** Mark plus its stored corner when the block there is a smoke mark with one, else the default ±4 box at the mark height. */
    public static BoundingBox of(BlockGetter level, BlockPos mark) {
        // Only a smoke mark block entity can supply a corner. Any other block, or none at all,
        // falls back to the default box.
        var corner = level.getBlockEntity(mark) instanceof SmokeMarkBlockEntity smoke
                ? smoke.corner()
                : null;
        if (corner == null) {
            // The default runs x and z from mark-4 to mark+4 (9 blocks) and y from mark-1 to
            // mark+1 (3 blocks).
            return new BoundingBox(
                    mark.getX() - DEFAULT_HALF, mark.getY() - 1, mark.getZ() - DEFAULT_HALF,
                    mark.getX() + DEFAULT_HALF, mark.getY() + 1, mark.getZ() + DEFAULT_HALF);
        }
        // fromCorners sorts each axis, so the corner may lie on any side of the mark.
        return BoundingBox.fromCorners(mark, corner);
    }

    /** The same box as an AABB. */
    public static AABB area(BlockGetter level, BlockPos mark) {
        return AABB.of(of(level, mark));
    }

    /** Whether the box from the mark to the corner stays within the span and height caps. */
    public static boolean fits(BlockPos mark, BlockPos corner) {
        var box = BoundingBox.fromCorners(mark, corner);
        // Spans count both ends: mark x 0 with corner x 31 spans 32 and fits, while corner x 32
        // spans 33 and does not.
        return box.getXSpan() <= MAX_SPAN && box.getZSpan() <= MAX_SPAN
                && box.getYSpan() <= MAX_HEIGHT;
    }

    /** Whether every chunk the box touches is loaded. */
    static boolean loaded(Level level, BoundingBox box) {
        return level.hasChunksAt(
                box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
    }

    /** Every block in the box. */
    static Iterable<BlockPos> blocks(BoundingBox box) {
        return BlockPos.betweenClosed(
                box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
    }

    /** Block entities inside the box — walks only its own chunks instead of testing every block. */
    static List<BlockEntity> blockEntities(Level level, BoundingBox box) {
        // blockToSectionCoord shifts by 4, so x -1 falls in chunk -1 and x 16 in chunk 1.
        var from = new ChunkPos(SectionPos.blockToSectionCoord(box.minX()),
                SectionPos.blockToSectionCoord(box.minZ()));
        var to = new ChunkPos(SectionPos.blockToSectionCoord(box.maxX()),
                SectionPos.blockToSectionCoord(box.maxZ()));
        // Chunks reach past the box, so each block entity is still tested against it.
        return ChunkPos.rangeClosed(from, to)
                .<BlockEntity>flatMap(pos -> level.getChunk(pos.x, pos.z)
                        .getBlockEntities().values().stream())
                .filter(entity -> box.isInside(entity.getBlockPos()))
                .toList();
    }
}
