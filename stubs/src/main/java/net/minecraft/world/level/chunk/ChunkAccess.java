// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class ChunkAccess extends AttachmentHolder {
    private final java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> structureStarts = new java.util.LinkedHashMap<>();

    public abstract ChunkPos getPos();

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract void setUnsaved(boolean unsaved);

    public abstract boolean isUnsaved();

    /** The structures that start in this chunk, as generation left them. */
    @javax.annotation.Nullable
    public net.minecraft.world.level.levelgen.structure.StructureStart getStartForStructure(net.minecraft.world.level.levelgen.structure.Structure structure) {
        return this.structureStarts.get(structure);
    }

    public void setStartForStructure(net.minecraft.world.level.levelgen.structure.Structure structure, net.minecraft.world.level.levelgen.structure.StructureStart start) {
        this.structureStarts.put(structure, start);
        this.setUnsaved(true);
    }

    public java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> getAllStarts() {
        return java.util.Collections.unmodifiableMap(this.structureStarts);
    }
}
