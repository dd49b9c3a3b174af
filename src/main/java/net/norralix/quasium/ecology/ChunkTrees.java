package net.norralix.quasium.ecology;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Counts a chunk's trees on demand. A column counts when its MOTION_BLOCKING
 * height lies above its MOTION_BLOCKING_NO_LEAVES height (leaves cover it) and
 * the block at the leafless height is a log.
 */
public final class ChunkTrees {

	private ChunkTrees() {}

	public static int count(LevelChunk chunk) {
		ChunkPos origin = chunk.getPos();
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		int trees = 0;
		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				int woodTop = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
				// Only columns whose top blocking block is higher than the top non-leaf one are
				// checked. Every log column counts, so a 2x2 trunk under a canopy counts as four.
				if (chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) > woodTop) {
					// Loop x and z are chunk-local (0..15); the chunk's minimum block coordinates
					// turn them into world positions.
					cursor.set(origin.getMinBlockX() + x, woodTop, origin.getMinBlockZ() + z);
					if (chunk.getBlockState(cursor).is(BlockTags.LOGS)) {
						trees++;
					}
				}
			}
		}
		return trees;
	}
}
