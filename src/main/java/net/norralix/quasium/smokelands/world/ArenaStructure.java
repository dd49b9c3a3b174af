/*
 * Places one arena per accepted chunk, centred on the chunk's middle block at a height found by
 * dryGround. The arena radius is read from config at that moment and stored in the piece, so later
 * config changes do not reshape arenas already generated.
 */
package net.norralix.quasium.smokelands.world;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.norralix.quasium.smokelands.SmokelandsConfig;

/** The Sultan's arena, placed on dry ground at the chunk centre. */
public class ArenaStructure extends Structure {
    /**
     * Only the common structure settings are encoded; the arena has no fields of its own.
     */
    public static final MapCodec<ArenaStructure> CODEC = simpleCodec(ArenaStructure::new);

    /**
     * Slope limit handed to dryGround.
     */
    private static final int MAX_SLOPE = 14;

    public ArenaStructure(final StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(final GenerationContext context) {
        final ChunkPos chunk = context.chunkPos();
        final int x = chunk.getMiddleBlockX();
        final int z = chunk.getMiddleBlockZ();
        final int radius = SmokelandsConfig.ARENA_RADIUS.get();
        // An empty result means no arena in this chunk.
        return SmokelandsWorldgen.dryGround(context, x, z, radius, MAX_SLOPE)
                .map(ground -> {
                    final BlockPos pos = new BlockPos(x, ground, z);
                    // dryGround's height becomes the piece's ground Y; the piece itself then sits
                    // one block below it.
                    return new GenerationStub(pos, builder -> builder.addPiece(new ArenaPiece(pos, radius)));
                });
    }

    @Override
    public StructureType<?> type() {
        return SmokelandsWorldgen.ARENA.get();
    }
}
