/*
 * Tops up smog mobs in smoggy chunks that a player is near. spawn walks the ecology index snapshot
 * and keeps loaded chunks whose smog level is above zero and that have a non-spectator player
 * within 64 blocks horizontally of the chunk middle, then hands each to fill. fill asks topUp for
 * at most one of each of the two mob types. topUp counts the living mobs of that type in the
 * chunk's full-height column against a cap, and asks spot for a free position. The class holds no
 * state: every input comes from chunk attachments, config and the level's random.
 */
package net.norralix.quasium.ecology;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class SmogSpawner {

    /**
     * How many random columns spot samples before it gives up for this call.
     */
    private static final int TRIES = 4;

    /**
     * Horizontal radius used by watched; it is squared there rather than taking a square root.
     */
    private static final double NEAR_PLAYER = 64;

    /**
     * A candidate spot is rejected when a player lies within this radius of it.
     */
    private static final double TOO_CLOSE = 8;

    private SmogSpawner() {
    }

    public static void spawn(ServerLevel level) {
        // Peaceful skips every chunk, so no smog mob is spawned by this path.
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;
        for (long key : EcologyIndex.snapshot(level)) {
            LevelChunk chunk = EcologyTicker.loaded(level, key);
            if (chunk != null && SmokeDensity.smog(chunk).level() > 0 && watched(level, chunk.getPos())) {
                fill(level, chunk);
            }
        }
    }

    /**
     * Returns 0, 1 or 2. Dymnik is tried only at night, with a cap that grows from the smog level;
     * Garevshchik is tried once smog reaches its configured minimum, with a fixed cap. fill itself
     * checks neither peaceful difficulty nor nearby players, so callers other than spawn bypass
     * those checks.
     */
    public static int fill(ServerLevel level, LevelChunk chunk) {
        int smog = SmokeDensity.smog(chunk).level();
        int spawned = 0;
        if (!level.isDay()) {
            int cap = SmogMath.dymnikCap(smog, EcologyConfig.DYMNIK_MIN_SMOG.getAsInt(), EcologyConfig.DYMNIK_CAP_PER_LEVEL.getAsInt());
            spawned += topUp(level, chunk, SmogMobs.DYMNIK.get(), cap, true);
        }
        if (smog >= EcologyConfig.GAREVSHCHIK_MIN_SMOG.getAsInt()) {
            spawned += topUp(level, chunk, SmogMobs.GAREVSHCHIK.get(), EcologyConfig.GAREVSHCHIK_CAP.getAsInt(), false);
        }
        return spawned;
    }

    /**
     * Only living entities count, so dead mobs that are still present do not hold a slot under the
     * cap.
     */
    public static int count(ServerLevel level, ChunkPos pos, EntityType<?> type) {
        return level.getEntities(type, column(level, pos), Entity::isAlive).size();
    }

    /**
     * Max X and Z get +1 because a block at coordinate 15 fills the space up to 16. Chunk 0
     * therefore becomes the box x 0..16 and z 0..16, over the full build height.
     */
    public static AABB column(ServerLevel level, ChunkPos pos) {
        return new AABB(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ(), pos.getMaxBlockX() + 1, level.getMaxBuildHeight(), pos.getMaxBlockZ() + 1);
    }

    private static int topUp(ServerLevel level, LevelChunk chunk, EntityType<?> type, int cap, boolean flying) {
        // A cap of zero or less disables the type. Once the count reaches the cap nothing more
        // spawns, so each call adds at most one mob.
        if (cap <= 0 || count(level, chunk.getPos(), type) >= cap) return 0;
        BlockPos spot = spot(level, chunk, type, flying);
        // Counts 1 only when a spot was found and the entity type actually produced an entity.
        return spot != null && type.spawn(level, spot, MobSpawnType.EVENT) != null ? 1 : 0;
    }

    private static @Nullable BlockPos spot(ServerLevel level, LevelChunk chunk, EntityType<?> type, boolean flying) {
        ChunkPos pos = chunk.getPos();
        for (int attempt = 0; attempt < TRIES; attempt++) {
            int x = pos.getMinBlockX() + level.random.nextInt(16);
            int z = pos.getMinBlockZ() + level.random.nextInt(16);
            // The surface comes from the heightmap that ignores leaves, so walkers land under tree
            // canopies rather than on top of them. Flying mobs are raised 1 to 3 blocks above it.
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, ground + (flying ? 1 + level.random.nextInt(3) : 0), z);
            // Walkers are rejected when the block they would stand on holds fluid; flyers skip
            // this test.
            if (!level.getFluidState(candidate.below()).isEmpty() && !flying) continue;
            // The mob's spawn box, centred on the block, must be free of collisions.
            if (!level.noCollision(type.getSpawnAABB(x + 0.5, candidate.getY(), z + 0.5))) continue;
            if (playerNear(level, candidate)) continue;
            return candidate;
        }
        return null;
    }

    private static boolean playerNear(ServerLevel level, BlockPos pos) {
        return level.getNearestPlayer(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, TOO_CLOSE, false) != null;
    }

    /**
     * Height is ignored and spectators do not count. Example: a player 40 blocks east and 48
     * blocks south gives 1600 + 2304 = 3904, which is at most 4096, so the chunk is watched.
     */
    private static boolean watched(ServerLevel level, ChunkPos pos) {
        double x = pos.getMiddleBlockX(), z = pos.getMiddleBlockZ();
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - x, dz = player.getZ() - z;
            if (!player.isSpectator() && dx * dx + dz * dz <= NEAR_PLAYER * NEAR_PLAYER) return true;
        }
        return false;
    }
}
