/*
 * Places a jigsaw-built ruined portal at a chunk's middle block, but only after a per-chunk chance
 * roll passes and dryGround finds fitting ground within REACH. The start pool comes from the
 * structure's data, so the portal's shape lives in the template pools, not here.
 */
package net.norralix.quasium.smokelands.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.norralix.quasium.smokelands.SmokelandsConfig;

/** A ruined portal: jigsaw-built on fairly level dry ground, with a configurable chance per chunk. */
public class RuinedPortalStructure extends Structure {
    /**
     * Encodes the common settings plus the pool holder under "start_pool".
     */
    public static final MapCodec<RuinedPortalStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    settingsCodec(instance),
                    StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(structure -> structure.startPool))
            .apply(instance, RuinedPortalStructure::new));

    /**
     * Serves as both the dryGround radius and the jigsaw's maximum distance from the start.
     */
    private static final int REACH = 8;
    private static final int MAX_SLOPE = 6;
    /**
     * Depth 1 lets the start piece attach only one layer of pieces.
     */
    private static final int JIGSAW_DEPTH = 1;

    private final Holder<StructureTemplatePool> startPool;

    public RuinedPortalStructure(final StructureSettings settings, final Holder<StructureTemplatePool> startPool) {
        super(settings);
        this.startPool = startPool;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(final GenerationContext context) {
        // nextInt(100) yields 0..99, so a chance of 25 passes on 0..24; 0 never places and 100
        // always does.
        if (context.random().nextInt(100) >= SmokelandsConfig.RUINED_PORTAL_CHANCE_PCT.getAsInt()) {
            return Optional.empty();
        }
        final ChunkPos chunk = context.chunkPos();
        // Empty if the ground is unsuitable or jigsaw assembly fails; the start sits at
        // dryGround's height, not projected to a heightmap, with no expansion hack and
        // waterlogging applied.
        return SmokelandsWorldgen.dryGround(context, chunk.getMiddleBlockX(), chunk.getMiddleBlockZ(), REACH,
                        MAX_SLOPE)
                .flatMap(ground -> JigsawPlacement.addPieces(context, this.startPool, Optional.empty(),
                        JIGSAW_DEPTH,
                        new BlockPos(chunk.getMiddleBlockX(), ground, chunk.getMiddleBlockZ()),
                        false, Optional.empty(), REACH, PoolAliasLookup.EMPTY, DimensionPadding.ZERO,
                        LiquidSettings.APPLY_WATERLOGGING));
    }

    @Override
    public StructureType<?> type() {
        return SmokelandsWorldgen.RUINED_PORTAL.get();
    }
}
