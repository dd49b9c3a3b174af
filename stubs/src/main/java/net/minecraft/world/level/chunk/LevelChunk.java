// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/** A chunk of the plain world: the non-air block states of its column, keyed by position, and its attachments. */
public class LevelChunk extends AttachmentHolder {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return this.level;
    }

    public ChunkPos getPos() {
        return this.pos;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = this.blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public FluidState getFluidState(BlockPos pos) {
        return this.getBlockState(pos).getFluidState();
    }

    /** Stores the state and returns the one it replaced. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockPos key = pos.immutable();
        BlockState old = state.isAir() && state.is(Blocks.AIR) ? this.blocks.remove(key) : this.blocks.put(key, state);
        this.unsaved = true;
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean movedByPiston) {
        return this.setBlockState(pos, state);
    }

    public Map<BlockPos, BlockState> blocks() {
        return java.util.Collections.unmodifiableMap(this.blocks);
    }

    public boolean hasBlocksAbove(BlockPos pos) {
        for (BlockPos at : this.blocks.keySet()) {
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() >= pos.getY()) return true;
        }
        return false;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return this.level.getBlockEntity(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> found = new HashMap<>();
        for (BlockEntity blockEntity : this.level.blockEntities()) {
            BlockPos at = blockEntity.getBlockPos();
            if (at.getX() >> 4 == this.pos.x && at.getZ() >> 4 == this.pos.z) found.put(at, blockEntity);
        }
        return found;
    }

    public int getSectionsCount() {
        return this.level.getSectionsCount();
    }

    public int getMinSection() {
        return this.level.getMinSection();
    }

    public int getSectionIndex(int y) {
        return this.level.getSectionIndex(y);
    }

    public int getSectionYFromSectionIndex(int index) {
        return this.level.getSectionYFromSectionIndex(index);
    }

    public LevelChunkSection getSection(int index) {
        return new LevelChunkSection(this, this.getSectionYFromSectionIndex(index));
    }

    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[this.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = this.getSection(i);
        return sections;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return this.unsaved;
    }

    public long getInhabitedTime() {
        return 0L;
    }
}
