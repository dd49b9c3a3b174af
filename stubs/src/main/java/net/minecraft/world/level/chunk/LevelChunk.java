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


/** A chunk of the plain world: the non-air block states of its column, keyed by position, and its attachments. */
public class LevelChunk extends ChunkAccess {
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

    @Override
    public ChunkPos getPos() {
        return this.pos;
    }

    @Override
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
        // Only stores the state, without calling the blocks' placing or removal hooks, moving
        // block entities or updating heightmaps, all of which Minecraft's chunk does.
        BlockState old = state.isAir() && state.is(Blocks.AIR) ? this.blocks.remove(key) : this.blocks.put(key, state);
        this.unsaved = true;
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean movedByPiston) {
        // movedByPiston is ignored, and the replaced state comes back even when it equals the new
        // one, where Minecraft returns null for an unchanged state.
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

    /** One above the highest block of the column (chunk-local x and z) that the heightmap counts, or the bottom of the world. */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        int blockX = this.pos.getMinBlockX() + (x & 15);
        int blockZ = this.pos.getMinBlockZ() + (z & 15);
        int top = this.level.getMinBuildHeight();
        for (Map.Entry<BlockPos, BlockState> entry : this.blocks.entrySet()) {
            BlockPos at = entry.getKey();
            if (at.getX() != blockX || at.getZ() != blockZ || at.getY() + 1 <= top) continue;
            if (counts(type.name(), entry.getValue())) top = at.getY() + 1;
        }
        return top;
    }

    private static boolean counts(String type, BlockState state) {
        if (state.isAir()) return false;
        boolean motion = state.blocksMotion() || !state.getFluidState().isEmpty();
        return switch (type) {
            case "MOTION_BLOCKING" -> motion;
            case "MOTION_BLOCKING_NO_LEAVES" -> motion && !(state.getBlock() instanceof net.minecraft.world.level.block.LeavesBlock);
            case "OCEAN_FLOOR", "OCEAN_FLOOR_WG" -> state.blocksMotion();
            default -> true;
        };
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

    public int getSectionIndexFromSectionY(int sectionY) {
        return this.level.getSectionIndexFromSectionY(sectionY);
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

    @Override
    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    @Override
    public boolean isUnsaved() {
        return this.unsaved;
    }

    public long getInhabitedTime() {
        // Fixed at 0 here, where Minecraft's chunk keeps a count that grows while players are
        // nearby.
        return 0L;
    }
}
