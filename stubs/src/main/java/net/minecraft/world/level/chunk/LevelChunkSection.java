// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** A 16x16x16 view of a chunk of the plain world. */
public class LevelChunkSection {
    /**
     * Each read goes to the chunk's map, so writes through the chunk show at once, where
     * Minecraft's section keeps its own states.
     */
    private final LevelChunk chunk;
    private final int sectionY;

    LevelChunkSection(LevelChunk chunk, int sectionY) {
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return this.chunk.getBlockState(new BlockPos(this.chunk.getPos().getMinBlockX() + (x & 15), (this.sectionY << 4) + (y & 15), this.chunk.getPos().getMinBlockZ() + (z & 15)));
    }

    public FluidState getFluidState(int x, int y, int z) {
        return this.getBlockState(x, y, z).getFluidState();
    }

    private boolean inside(BlockPos pos) {
        return pos.getY() >> 4 == this.sectionY;
    }

    public boolean hasOnlyAir() {
        for (Map.Entry<BlockPos, BlockState> entry : this.chunk.blocks().entrySet()) {
            if (this.inside(entry.getKey()) && !entry.getValue().isAir()) return false;
        }
        return true;
    }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (Map.Entry<BlockPos, BlockState> entry : this.chunk.blocks().entrySet()) {
            if (this.inside(entry.getKey()) && predicate.test(entry.getValue())) return true;
        }
        return predicate.test(net.minecraft.world.level.block.Blocks.AIR.defaultBlockState()) && this.hasAir();
    }

    private boolean hasAir() {
        int filled = 0;
        for (BlockPos pos : this.chunk.blocks().keySet()) {
            if (this.inside(pos)) filled++;
        }
        return filled < 4096;
    }

    public boolean isRandomlyTicking() {
        return this.maybeHas(BlockState::isRandomlyTicking);
    }
}
