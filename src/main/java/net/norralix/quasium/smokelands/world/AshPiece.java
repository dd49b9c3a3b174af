/*
 * Base for the Smokelands' hand-built structure pieces, giving them a position-based random roll,
 * block-state helpers, a note mosaic picker, and floor, air and column builders. Each builder
 * places through placeBlock with the chunk area, so any block outside the chunk being generated is
 * skipped. worn hashes world coordinates, so a block's roll is the same in whichever chunk call
 * reaches it and on every regeneration.
 */
package net.norralix.quasium.smokelands.world;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;

/** Shared machinery for the Smokelands' hand-built structures: worn bricks, note mosaics, floors. */
abstract class AshPiece extends StructurePiece {
    protected static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /**
     * Cached constant array; mosaic indexes into it, so NoteType's declaration order decides which
     * mosaic an index gives.
     */
    private static final NoteType[] NOTES = NoteType.values();

    protected AshPiece(final StructurePieceType type, final BoundingBox bounds, final Direction orientation) {
        // Generation depth is always 0 for these pieces.
        super(type, 0, bounds);
        // The orientation decides how local coordinates map to world ones.
        setOrientation(orientation);
    }

    protected AshPiece(final StructurePieceType type, final CompoundTag tag) {
        // The parent restores the bounding box and orientation from the tag; subclasses read their
        // own fields after this.
        super(type, tag);
    }

    /** A stable per-position roll, identical on every load. */
    protected boolean worn(final int localX, final int localY, final int localZ, final int percent) {
        // Hashes world rather than local coordinates, so a cell's roll does not depend on which
        // chunk call places it.
        final long seed = Mth.getSeed(getWorldX(localX, localZ), getWorldY(localY), getWorldZ(localX, localZ));
        // Shifting drops the low bits and floorMod keeps the result in 0..99 even for negative
        // seeds; percent 12 is true for results 0..11.
        return Math.floorMod(seed >> 17, 100) < percent;
    }

    protected static BlockState state(final DeferredBlock<?> block) {
        return block.get().defaultBlockState();
    }

    protected static BlockState mosaic(final int noteIndex) {
        // floorMod wraps any index, including negative ones; an index equal to NOTES.length gives
        // the first note.
        return state(SmokelandsBlocks.MOSAICS.get(NOTES[Math.floorMod(noteIndex, NOTES.length)]));
    }

    /** A fortress brick: sound bricks, cracked with the given percent chance. */
    protected void brick(final WorldGenLevel level, final BoundingBox chunkArea, final int localX, final int localY,
            final int localZ, final int crackedPercent) {
        // Same roll as worn, so a given position cracks the same way each time.
        placeBlock(level, worn(localX, localY, localZ, crackedPercent) ? state(SmokelandsBlocks.CRACKED_ASH_BRICKS)
                        : state(SmokelandsBlocks.ASH_BRICKS),
                localX, localY, localZ, chunkArea);
    }

    /** Lay a floor at surface level, filled down with ash stone so nothing hovers. */
    protected void floor(final WorldGenLevel level, final BoundingBox chunkArea, final BlockState block,
            final int localX, final int localZ) {
        // Local y 0 is the floor layer itself.
        placeBlock(level, block, localX, 0, localZ, chunkArea);
        // Fills ash stone downward from just below the floor through open space, so a floor over a
        // dip still rests on solid ground.
        fillColumnDown(level, state(SmokelandsBlocks.ASH_STONE), localX, -1, localZ, chunkArea);
    }

    /** Air out the space above a floor. */
    protected void clearAbove(final WorldGenLevel level, final BoundingBox chunkArea, final int localX, final int localZ,
            final int height) {
        // Starts at 1 so the floor block at 0 is kept.
        for (int y = 1; y <= height; y++) {
            placeBlock(level, AIR, localX, y, localZ, chunkArea);
        }
    }

    /** A solid column, upward from the floor. */
    protected void column(final WorldGenLevel level, final BoundingBox chunkArea, final BlockState block,
            final int localX, final int localZ, final int height) {
        // Starts at 1, on top of the floor; height is the number of blocks placed.
        for (int y = 1; y <= height; y++) {
            placeBlock(level, block, localX, y, localZ, chunkArea);
        }
    }
}
