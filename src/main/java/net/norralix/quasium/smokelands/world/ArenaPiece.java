/*
 * Builds the Sultan's arena as one structure piece whose box spans 2 × radius + 1 blocks square
 * around the ground point, from one below it to HEADROOM above. postProcess runs once per chunk
 * the box touches, and every placement is clipped to that chunk's area, so the arena is assembled
 * across several calls. Each call lays the disc floor, clears the air above it, then draws the
 * pillars and the dais in that order, so later steps overwrite the cleared air. The radius is
 * saved with the piece, so a reloaded piece rebuilds the same shape.
 */
package net.norralix.quasium.smokelands.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.sultan.Sultans;

/** The Sultan's arena: a round brick floor with mosaic rings, pillars, a dais and the throne. */
public class ArenaPiece extends AshPiece {
    /**
     * Both the height of air cleared above the floor and the top of the bounding box.
     */
    public static final int HEADROOM = 14;

    /**
     * Distances from the centre at which a mosaic ring replaces the bricks; a ring at or beyond
     * radius − 1 gives way to the rim.
     */
    private static final int[] MOSAIC_RINGS = {8, 16, 24};

    private static final int PILLARS = 8;

    private static final int PILLAR_HEIGHT = 9;

    private final int radius;

    /**
     * Example: ground (100, 64, 200) with radius 30 gives x 70..130, y 63..78, z 170..230. Local y
     * 0 is the box bottom, one below ground.getY(), so the floor lies there and the throne at
     * local y 1 sits at ground.getY().
     */
    public ArenaPiece(final BlockPos ground, final int radius) {
        super(SmokelandsWorldgen.ARENA_PIECE.get(),
                new BoundingBox(ground.getX() - radius, ground.getY() - 1, ground.getZ() - radius,
                        ground.getX() + radius, ground.getY() + HEADROOM, ground.getZ() + radius),
                Direction.NORTH);
        this.radius = radius;
    }

    public ArenaPiece(final CompoundTag tag) {
        super(SmokelandsWorldgen.ARENA_PIECE.get(), tag);
        // A tag without "Radius" yields 0, which would shrink the arena to its centre column.
        this.radius = tag.getInt("Radius");
    }

    @Override
    protected void addAdditionalSaveData(final StructurePieceSerializationContext context, final CompoundTag tag) {
        // Key must match the one read in the tag constructor.
        tag.putInt("Radius", this.radius);
    }

    /** The throne block's position. */
    public BlockPos throne() {
        // Centre column, one above the floor; getWorldPos returns a mutable position, hence the
        // immutable copy.
        return getWorldPos(this.radius, 1, this.radius).immutable();
    }

    @Override
    public void postProcess(final WorldGenLevel level, final StructureManager structureManager,
            final ChunkGenerator generator, final RandomSource random, final BoundingBox chunkArea,
            final ChunkPos chunkPos, final BlockPos ignoredPivot) {
        // Walks the whole local square, keeping only cells within the disc.
        for (int x = 0; x <= this.radius * 2; x++) {
            for (int z = 0; z <= this.radius * 2; z++) {
                final double dist = Math.hypot(x - this.radius, z - this.radius);
                // The 0.5 margin rounds out the edge; with radius 30, (0, 30) at distance 30 is
                // kept and the corner (0, 0) at about 42.4 is skipped.
                if (dist > this.radius + 0.5) {
                    continue;
                }
                floor(level, chunkArea, ground(x, z, dist), x, z);
                clearAbove(level, chunkArea, x, z, HEADROOM);
            }
        }
        // Pillars and dais come after the column loop, which has already aired out everything
        // above the floor; in the reverse order that air would erase them.
        pillars(level, chunkArea);
        dais(level, chunkArea);

        final BlockPos throne = throne();
        // Only the chunk call containing the throne schedules it, after dais has placed it, so the
        // tick is scheduled once, 40 ticks later.
        if (chunkArea.isInside(throne)) {
            level.scheduleTick(throne, Sultans.THRONE.get(), 40);
        }
    }

    private BlockState ground(final int x, final int z, final double dist) {
        // Cells from radius − 1 out to radius + 0.5 form a plain rim with no mosaic.
        if (dist >= this.radius - 1) {
            return state(SmokelandsBlocks.PETRIFIED_SMOKE); // clean rim
        }
        // atan2 plus π lies in 0..2π; dividing by π/3 gives six 60° sectors, 0..5, with exactly 2π
        // giving 6, which mosaic wraps with floorMod.
        final int sector = (int) Math.floor((Math.atan2(z - this.radius, x - this.radius) + Math.PI)
                / (Math.PI / 3));
        for (final int ring : MOSAIC_RINGS) {
            if (Math.abs(dist - ring) < 0.6) {
                // ring / 8 adds 1, 2 or 3, so the three rings shift the note chosen within the
                // same sector.
                return mosaic(sector + ring / 8);
            }
        }
        // About 12 percent of plain floor cells crack, from a roll fixed by world position.
        return worn(x, 0, z, 12) ? state(SmokelandsBlocks.CRACKED_ASH_BRICKS)
                : state(SmokelandsBlocks.ASH_BRICKS);
    }

    private void pillars(final WorldGenLevel level, final BoundingBox chunkArea) {
        for (int i = 0; i < PILLARS; i++) {
            final double angle = i * Math.PI * 2 / PILLARS;
            // Pillars stand on a circle four blocks inside the edge; with radius 30, pillar 0
            // (angle 0) lands at local (56, 30).
            final int x = this.radius + (int) Math.round(Math.cos(angle) * (this.radius - 4));
            final int z = this.radius + (int) Math.round(Math.sin(angle) * (this.radius - 4));
            // Rolling at y 1 gives a different result from the floor's y 0 roll at the same cell;
            // about 35 percent of pillars stop at 5.
            final int height = worn(x, 1, z, 35) ? 5 : PILLAR_HEIGHT; // some pillars stand broken short

            column(level, chunkArea, state(SmokelandsBlocks.PETRIFIED_SMOKE), x, z, height);
            // The cap mosaic cycles notes by pillar index and sits one above the column top.
            placeBlock(level, mosaic(i), x, height + 1, z, chunkArea);
            // Only full-height pillars get smolder, at local y 11.
            if (height == PILLAR_HEIGHT) {
                placeBlock(level, state(SmokelandsBlocks.SMOLDER), x, height + 2, z, chunkArea);
            }
        }
    }

    private void dais(final WorldGenLevel level, final BoundingBox chunkArea) {
        // A 5 by 5 platform at floor level, replacing the floor there.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                placeBlock(level, state(SmokelandsBlocks.PETRIFIED_SMOKE), this.radius + dx, 0, this.radius + dz,
                        chunkArea);
                // Only the four corners, where both offsets are ±2, carry smolder.
                if (Math.abs(dx) == 2 && Math.abs(dz) == 2) {
                    placeBlock(level, state(SmokelandsBlocks.SMOLDER), this.radius + dx, 1, this.radius + dz,
                            chunkArea);
                }
            }
        }
        placeBlock(level, state(Sultans.THRONE), this.radius, 1, this.radius, chunkArea);
    }
}
