// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Finds the structure starts a level's chunks hold (see {@link net.minecraft.world.level.chunk.ChunkAccess#setStartForStructure}). */
public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    /** The valid starts of the matching structures whose bounds reach into the chunk. */
    public List<StructureStart> startsForStructure(ChunkPos chunkPos, Predicate<Structure> predicate) {
        BoundingBox chunk = new BoundingBox(chunkPos.getMinBlockX(), this.level.getMinBuildHeight(), chunkPos.getMinBlockZ(),
                chunkPos.getMaxBlockX(), this.level.getMaxBuildHeight() - 1, chunkPos.getMaxBlockZ());
        List<StructureStart> found = new ArrayList<>();
        for (StructureStart start : this.allStarts()) {
            if (start.getStructure() != null && predicate.test(start.getStructure()) && start.getBoundingBox().intersects(chunk)) found.add(start);
        }
        return found;
    }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : this.allStarts()) {
            if (start.getStructure() == structure && start.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }

    /** A valid start of a matching structure with a piece around the position, or the invalid start. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> predicate) {
        for (StructureStart start : this.allStarts()) {
            if (start.getStructure() == null || !start.getBoundingBox().isInside(pos)) continue;
            if (!predicate.test(this.holder(start.getStructure()))) continue;
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) return start;
            }
        }
        return StructureStart.INVALID_START;
    }

    private Holder<Structure> holder(Structure structure) {
        return this.level.registryAccess().registryOrThrow(Registries.STRUCTURE).wrapAsHolder(structure);
    }

    private List<StructureStart> allStarts() {
        List<StructureStart> starts = new ArrayList<>();
        // Only a Level's loaded chunks are searched, and any other accessor finds no start, while
        // Minecraft looks starts up through the structure references held by the chunks it asks
        // about.
        if (this.level instanceof Level plain) {
            for (LevelChunk chunk : plain.loadedChunks()) {
                for (StructureStart start : chunk.getAllStarts().values()) {
                    if (start.isValid()) starts.add(start);
                }
            }
        }
        return starts;
    }
}
