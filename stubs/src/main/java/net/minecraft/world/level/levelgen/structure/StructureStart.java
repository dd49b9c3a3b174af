// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

/** A placed structure: its pieces and the chunk it started in. */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));

    @Nullable
    private final Structure structure;
    private final ChunkPos chunkPos;
    private int references;
    private final PiecesContainer pieceContainer;
    @Nullable
    private BoundingBox cachedBoundingBox;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieceContainer) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieceContainer = pieceContainer;
    }

    public BoundingBox getBoundingBox() {
        // The pieces' box is cached as it is, while Minecraft first passes it through the
        // structure's adjustBoundingBox, which can inflate it for terrain adaptation.
        if (cachedBoundingBox == null) cachedBoundingBox = pieceContainer.calculateBoundingBox();
        return cachedBoundingBox;
    }

    public boolean isValid() {
        return !pieceContainer.isEmpty();
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    @Nullable
    public Structure getStructure() {
        return structure;
    }

    public List<StructurePiece> getPieces() {
        return pieceContainer.pieces();
    }

    public int getReferences() {
        return references;
    }

    public void addReference() {
        references++;
    }
}
