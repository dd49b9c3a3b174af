// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

/**
 * Lays out a jigsaw structure from its start pool: the start piece, its template's box at the start,
 * turned by a random rotation. The stand-in joins no children by jigsaws (the mod's start templates
 * hold none).
 */
public class JigsawPlacement {
    public static Optional<Structure.GenerationStub> addPieces(Structure.GenerationContext context, Holder<StructureTemplatePool> startPool,
            Optional<ResourceLocation> startJigsawName, int maxDepth, BlockPos pos, boolean useExpansionHack,
            Optional<Heightmap.Types> projectStartToHeightmap, int maxDistanceFromCenter, PoolAliasLookup aliasLookup,
            DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
        StructurePoolElement element = startPool.value().getRandomTemplate(context.random());
        if (element == null) return Optional.empty();
        Rotation rotation = Rotation.values()[context.random().nextInt(Rotation.values().length)];
        BoundingBox box = element.getBoundingBox(context.structureTemplateManager(), pos, rotation);
        PoolElementStructurePiece piece = new PoolElementStructurePiece(context.structureTemplateManager(), element, pos,
                element.getGroundLevelDelta(), rotation, box);
        return Optional.of(new Structure.GenerationStub(pos, builder -> builder.addPiece(piece)));
    }
}
