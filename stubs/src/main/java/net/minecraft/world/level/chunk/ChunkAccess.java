// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class ChunkAccess extends AttachmentHolder {
    public abstract ChunkPos getPos();

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract void setUnsaved(boolean unsaved);

    public abstract boolean isUnsaved();
}
