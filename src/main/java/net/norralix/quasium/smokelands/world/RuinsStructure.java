package net.norralix.quasium.smokelands.world;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The ruins as a real {@link Structure}, which is what makes a ruin
 * {@linkplain net.minecraft.server.level.ServerLevel#findNearestMapStructure
 * locatable}.
 * <p>
 * Each chunk tries its middle first, then a few spots nudged around it, and
 * places one veiled ruin at the first spot with dry ground.
 */
public class RuinsStructure extends Structure
{
    public static final MapCodec<RuinsStructure> CODEC = simpleCodec(RuinsStructure::new);

    /** Reach passed to the dry-ground check around each candidate spot. */
    private static final int REACH = 6;

    /** Steepest slope a ruin will sit on. */
    private static final int MAX_SLOPE = 5;

    /** Distance from the candidate spot back to the ruin's corner, on each axis. */
    private static final int MIDDLE_TO_CORNER = 7;

    /** How far each nudged attempt sits from the chunk's middle. */
    private static final int NUDGE = 5;

    /** The chunk's middle first, then the middle nudged out along the axes and diagonals. */
    private static final int[][] NUDGES = {
        {0, 0}, {-NUDGE, 0}, {NUDGE, 0}, {0, -NUDGE}, {0, NUDGE},
        {-NUDGE, -NUDGE}, {NUDGE, -NUDGE}, {-NUDGE, NUDGE}, {NUDGE, NUDGE}
    };

    public RuinsStructure(StructureSettings structureSettings)
    {
        super(structureSettings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context)
    {
        ChunkPos chunkPos = context.chunkPos();

        // Try the chunk's middle, then the nudged spots, and settle on the first with dry ground.
        for (int[] nudge : NUDGES)
        {
            // Attempts land 3 to 13 blocks into the chunk on each axis.
            int x = chunkPos.getMiddleBlockX() + nudge[0];
            int z = chunkPos.getMiddleBlockZ() + nudge[1];
            Optional<Integer> ground = SmokelandsWorldgen.dryGround(context, x, z, REACH, MAX_SLOPE);
            if (ground.isEmpty()) continue;

            // The y value is the dry-ground height. RuinsPiece puts its floor one block below it.
            return Optional.of(veiledRuins(context,
                new BlockPos(x - MIDDLE_TO_CORNER, ground.get(), z - MIDDLE_TO_CORNER)));
        }

        // If no spot has dry ground, this chunk gets no ruin.
        return Optional.empty();
    }

    /** The ruin itself: one chamber of a random kind and facing, veiled under the sand. */
    private static GenerationStub veiledRuins(GenerationContext context, BlockPos nw)
    {
        // The kind is uniform over all kinds and drawn from the context's random source, so the
        // same chunk always picks the same kind.
        RuinsPiece.Kind kind = RuinsPiece.Kind.values()[context.random().nextInt(RuinsPiece.Kind.values().length)];
        Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(context.random());

        // The piece starts veiled, so generation places no blocks. RuinsSight builds it later.
        return new GenerationStub(nw, builder -> builder.addPiece(RuinsPiece.veiled(kind, nw, facing)));
    }

    @Override
    public StructureType<?> type()
    {
        return SmokelandsWorldgen.RUINS.get();
    }
}
