package net.norralix.quasium.smokelands.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;

/**
 * One chamber of the Smoke Dunes ruins, built out of the biome's own ruin
 * palette. The piece only carries the shape; the {@link RuinsStructure} on top
 * is what makes the ruins locatable.
 * <p>
 * Wear on the walls and pillars is taken from a hash of the world position, so
 * the same spot always crumbles the same way.
 */
public class RuinsPiece extends AshPiece
{
    private final Kind kind;

    /**
     * Whether the ruin is still lying under the sand — a veiled piece builds
     * nothing until it is revealed.
     */
    private boolean veiled;

    /** The shapes the ruins come in. */
    public enum Kind
    {
        /**
         * Pieces save their kind by ordinal, so reordering or inserting constants here changes
         * what already-saved ruins load as. Sizes are width, height, depth in blocks.
         */
        LOUNGE(9, 7, 9),
        COLONNADE(11, 8, 11),
        HALL(13, 7, 7);

        final int width;
        final int height;
        final int depth;

        Kind(int width, int height, int depth)
        {
            this.width = width;
            this.height = height;
            this.depth = depth;
        }
    }

    /**
     * A brand-new ruin, sized for its {@code kind}, with its floor one block
     * below {@code nw}.
     */
    public RuinsPiece(Kind kind, BlockPos nw, Direction orientation)
    {
        // The box starts at nw.getY() - 1, so the floor row sits one block below nw and layer y =
        // 1 is level with it.
        super(SmokelandsWorldgen.RUINS_PIECE.get(),
            makeBoundingBox(nw.getX(), nw.getY() - 1, nw.getZ(), orientation, kind.width, kind.height, kind.depth),
            orientation);
        this.kind = kind;
    }

    public RuinsPiece(CompoundTag tag)
    {
        super(SmokelandsWorldgen.RUINS_PIECE.get(), tag);
        // The clamp turns an out-of-range saved ordinal into the nearest kind instead of throwing.
        // A missing tag reads as 0, which gives LOUNGE.
        this.kind = Kind.values()[Mth.clamp(tag.getInt("Kind"), 0, Kind.values().length - 1)];
        // A missing tag reads as false, so such a piece builds normally.
        this.veiled = tag.getBoolean("Veiled");
    }

    /** A ruin that starts buried — see {@link #veiled()}. */
    public static RuinsPiece veiled(Kind kind, BlockPos nw, Direction orientation)
    {
        RuinsPiece piece = new RuinsPiece(kind, nw, orientation);
        // The flag is set only after construction, so nothing is built until reveal().
        piece.veiled = true;
        return piece;
    }

    /** Whether the ruin is still waiting to be uncovered rather than built. */
    public boolean veiled()
    {
        return this.veiled;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag)
    {
        // Read back through the clamped lookup in the tag constructor.
        tag.putInt("Kind", this.kind.ordinal());
        tag.putBoolean("Veiled", this.veiled);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGenerator,
                            RandomSource rand, BoundingBox box, ChunkPos chunkPos, BlockPos worldGeneratorPos)
    {
        // Veiled pieces place nothing during chunk generation. The whole chamber is built later by
        // reveal().
        if (this.veiled) return;
        build(level, box, rand);
    }

    /** Uncovers the ruin: lifts the veil and builds the whole piece at once. */
    public void reveal(WorldGenLevel level, RandomSource rand)
    {
        // Cleared before building, so once the piece is saved it no longer counts as veiled and is
        // not revealed again.
        this.veiled = false;
        // This builds over the full bounding box rather than one chunk's box, so every chunk the
        // piece covers must be loaded. RuinsSight checks that before calling.
        build(level, this.getBoundingBox(), rand);
    }

    /** Blocks holding a block entity are never overwritten by the ruin. */
    @Override
    protected boolean canBeReplaced(LevelReader level, int x, int y, int z, BoundingBox box)
    {
        // The check runs for each placed block, with x, y, z local to the piece. A block entity
        // survives here, including a ruin chest from an earlier build.
        return level.getBlockEntity(this.getWorldPos(x, y, z)) == null;
    }

    /** The chamber itself, laid out according to its kind. */
    private void build(WorldGenLevel level, BoundingBox box, RandomSource rand)
    {
        switch (this.kind)
        {
            case LOUNGE     -> lounge(level, box, rand);
            case COLONNADE  -> colonnade(level, box, rand);
            case HALL       -> hall(level, box, rand);
        }
    }

    /** A little square room gone to ruin: a crumbling wall, corner pillars, the chest in the middle. */
    private void lounge(WorldGenLevel level, BoundingBox box, RandomSource rand)
    {
        // The lounge is square, so width serves both axes: last = 8 and the centre is 4.
        final int last = this.kind.width - 1;

        // Floor of ash bricks, with a mosaic ring two tiles in from the edge.
        for (int x = 0; x <= last; x++)
        {
            for (int z = 0; z <= last; z++) {
                // Chebyshev distance from the centre. For example, (2, 4) gives max(2, 0) = 2, so
                // ring 2 is a 5x5 square outline of mosaic.
                int ring = Math.max(Math.abs(x - last / 2), Math.abs(z - last / 2));
                BlockState base = ring == 2 ? mosaic(x + z) : state(SmokelandsBlocks.ASH_BRICKS);
                floor(level, box, base, x, z);
                clearAbove(level, box, x, z, this.kind.height - 1);

                // The outer wall, standing to a different height at every position
                // so the roofless rim crumbles unevenly.
                boolean edge = x == 0 || z == 0 || x == last || z == last;

                if (edge) {
                    // This gives a wall height of 1 to 4. It is hashed from world x and z, so it
                    // does not depend on orientation. floorMod keeps negative seeds in range.
                    int standing = 4 - Math.floorMod(
                            Mth.getSeed(this.getWorldX(x, z), 0, this.getWorldZ(x, z)) >> 20, 4);
                    for (int y = 1; y <= standing; y++) {
                        brick(level, box, x, y, z, 30);
                    }
                }
            }
        }

        // Petrified-smoke pillars at the four corners; the far two are sometimes broken short.
        for (int x : new int[] { 0, last })
        {
            column(level, box, state(SmokelandsBlocks.PETRIFIED_SMOKE), x, 0, 5);
            // Only the z = last pillars can break, and a broken one drops from 5 blocks to 3.
            column(level, box, state(SmokelandsBlocks.PETRIFIED_SMOKE), x, last, worn(x, 5, last, 50) ? 3 : 5);
        }

        // A doorway in the middle of the first wall.
        clearAbove(level, box, last / 2, 0, 2);

        // Sand on the floor, flasks in two opposite corners, the chest in the middle.
        dust(level, box, 1, last - 1, 1, last - 1);
        // The flasks and the chest are placed after the dust, so they take the place of any sand
        // at those spots.
        flask(level, box, 1, 1);
        flask(level, box, last - 1, last - 1);
        // The chest goes in the exact centre, (4, 1, 4).
        createChest(level, box, rand, last / 2, 1, last / 2, SmokelandsWorldgen.RUINS_CHEST);
    }

    /** A round colonnade: a ring of pillars round a petrified-smoke dais, dust underfoot. */
    private void colonnade(WorldGenLevel level, BoundingBox box, RandomSource rand)
    {
        // The colonnade is 11 by 11, so centre = 5. Cells farther than 5.5 from it are skipped,
        // which leaves a round floor.
        final int centre = this.kind.width / 2;

        for (int x = 0; x < this.kind.width; x++)
        {
            for (int z = 0; z < this.kind.depth; z++)
            {
                // A round floor, not a square one.
                if (Math.hypot(x - centre, z - centre) > centre + 0.5) continue;

                // The dais in the middle holds the chest.
                boolean centrePiece = Math.abs(x - centre) <= 1 && Math.abs(z - centre) <= 1;
                // A mosaic ring three blocks out, split into six wedges with one tint per wedge.
                int sector = (int) Math.floor((Math.atan2(z - centre, x - centre) + Math.PI) / (Math.PI / 3));
                // Mosaic goes where the distance from the centre is within 0.6 of 3, for example
                // (8, 5) at 3.0 or (7, 7) at 2.83. On the negative x axis atan2 gives exactly π,
                // so the sector there is 6 rather than 0 to 5.
                BlockState floor = centrePiece ? state(SmokelandsBlocks.PETRIFIED_SMOKE)
                    : Math.abs(Math.hypot(x - centre, z - centre) - centre + 2) < 0.6 ? mosaic(sector)
                    : state(SmokelandsBlocks.ASH_BRICKS);
                floor(level, box, floor, x, z);
                clearAbove(level, box, x, z, this.kind.height - 1);
            }
        }

        // Eight pillars in a ring, each broken to its own height.
        for (int i = 0; i < 8; i++)
        {
            double angle = i * Math.PI / 4;
            // Math.round rounds halves up, so i = 0 lands at x = 10 and i = 4 at x = 1. Every
            // pillar still sits within the 5.5 floor radius.
            int x = centre + (int) Math.round(Math.cos(angle) * 4.5);
            int z = centre + (int) Math.round(Math.sin(angle) * 4.5);
            // Pillar heights are 2 to 6. Using y = 1 in the seed keeps this hash separate from the
            // lounge wall hash.
            int height = 2 + Math.floorMod(Mth.getSeed(this.getWorldX(x, z), 1, this.getWorldZ(x, z)) >> 18, 5);
            column(level, box, state(SmokelandsBlocks.PETRIFIED_SMOKE), x, z, height);

            // The tallest pillars still carry a mosaic cap.
            if (height >= 5) placeBlock(level, mosaic(i), x, height + 1, z, box);
        }

        dust(level, box, 1, this.kind.width - 2, 1, this.kind.depth - 2);
        // Two blocks east of the centre, just off the 3x3 dais.
        flask(level, box, centre + 2, centre);
        createChest(level, box, rand, centre, 1, centre, SmokelandsWorldgen.RUINS_CHEST);
    }

    /** A long hall: worn walls with mosaic tiles along the long sides, the chest at the far end. */
    private void hall(WorldGenLevel level, BoundingBox box, RandomSource rand)
    {
        // The hall is 13 by 7: last = 12, back = 6. The z = 0 and z = back walls are the long
        // ones.
        final int last = this.kind.width - 1;
        final int back = this.kind.depth - 1;

        for (int x = 0; x <= last; x++)
        {
            for (int z = 0; z <= back; z++)
            {
                floor(level, box, state(SmokelandsBlocks.ASH_BRICKS), x, z);
                clearAbove(level, box, x, z, this.kind.height - 1);

                boolean wall = z == 0 || z == back || x == 0 || x == last;

                // The loop condition also carries wall, so inner cells get nothing from y = 1 to
                // 4.
                for (int y = 1; y <= 4 && wall; y++) {
                    // Odd x on the long walls gives tiles mosaic(0) to mosaic(5). The corners at x
                    // = 0 and x = 12 are even, so they stay brick.
                    if (y == 2 && (z == 0 || z == back) && x % 2 == 1)
                    {
                        // Mosaic tiles set into the long walls at every other column.
                        placeBlock(level, mosaic(x / 2), x, y, z, box);
                    } else if (!worn(x, y, z, y * 9)) {
                        brick(level, box, x, y, z, 35);
                    }
                }

                // This runs for every cell, not only wall cells, so y = 5 becomes a patchy roof
                // over the whole hall.
                if (!worn(x, 5, z, 45)) {
                    brick(level, box, x, 5, z, 50);
                }
            }
        }

        // A doorway in the middle of the near short wall.
        clearAbove(level, box, 0, back / 2, 2);

        dust(level, box, 1, last - 1, 1, back - 1);
        flask(level, box, 2, 1);
        flask(level, box, 2, back - 1);
        flask(level, box, last - 2, 1);
        // The chest sits at (11, 1, 3), at the far end from the doorway at x = 0.
        createChest(level, box, rand, last - 1, 1, back / 2, SmokelandsWorldgen.RUINS_CHEST);
    }

    /** Sand scattered patchily over an area. */
    private void dust(WorldGenLevel level, BoundingBox box, int minX, int maxX, int minZ, int maxZ)
    {
        // The dust layer is always y = 1, directly on the floor.
        for (int x = minX; x <= maxX; x++)
            for (int z = minZ; z <= maxZ; z++)
                if (worn(x, 1, z, 14))
                {
                    placeBlock(level, state(SmokelandsBlocks.ASH_SAND), x, 1, z, box);
                }
    }

    /** An ancient flask, unless this spot is worn away. */
    private void flask(WorldGenLevel level, BoundingBox box, int x, int z)
    {
        if (!worn(x, 1, z, 35))
        {
            placeBlock(level, state(SmokelandsBlocks.ANCIENT_FLASK), x, 1, z, box);
        }
    }
}
