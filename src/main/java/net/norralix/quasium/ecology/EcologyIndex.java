package net.norralix.quasium.ecology;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Per dimension, the loaded server chunks that hold smoke density or smog.
 * <p>
 * Chunks are taken in on load while they are dirty, let go once they are clean again or unloaded, and
 * dropped as a whole when their level unloads or the server stops.
 */
@EventBusSubscriber(modid = "quasium")
public final class EcologyIndex {

    /**
     * Dimension to its active chunks, packed via {@link net.minecraft.world.level.ChunkPos#toLong()}.
     */
    private static final Map<ResourceKey<Level>, LongSet> ACTIVE = new HashMap<>();

    private EcologyIndex() {}

    /**
     * Keeps the chunk under observation while its accounting is dirty.
     */
    static void touch(
        LevelChunk chunk
    ) {
        // Client levels are skipped, and clean chunks are never added.
        if (chunk.getLevel() instanceof ServerLevel level && isDirty(chunk)) {
            ACTIVE.computeIfAbsent(level.dimension(), key -> new LongOpenHashSet()).add(chunk.getPos().toLong());
        }
    }

    /**
     * Active chunks of the level as a copy.
     */
    public static long[] snapshot(
        ServerLevel level
    ) {
        LongSet chunks = ACTIVE.get(level.dimension());

        // The snapshot is a fresh array, so callers can settle chunks, which removes them from the
        // set, while iterating it. A dimension never touched yields an empty array.
        return chunks == null ? new long[0] : chunks.toLongArray();
    }

    /**
     * Lets the chunk go once it holds neither smoke density nor smog.
     */
    static void settle(
        ServerLevel level,
        LevelChunk chunk
    ) {
        // A chunk still holding density or smog stays in the set.
        if (isDirty(chunk)) {
            return;
        }

        LongSet chunks = ACTIVE.get(level.dimension());

        if (chunks != null) {
            chunks.remove(chunk.getPos().toLong());
        }
    }

    private static boolean isDirty(
        LevelChunk chunk
    ) {
        // A chunk counts as dirty while it has any density above zero or any smog.
        return SmokeDensity.density(chunk) > 0 || !SmokeDensity.smog(chunk).isClear();
    }

    @SubscribeEvent
    public static void onChunkLoad(
        ChunkEvent.Load event
    ) {
        // Load may carry chunks that are not yet full LevelChunks. Those are ignored.
        if (event.getChunk() instanceof LevelChunk chunk) {
            touch(chunk);
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(
        ChunkEvent.Unload event
    ) {
        // Removal happens whether or not the chunk is dirty. Its state stays in the chunk, and
        // touch on the next load takes it in again.
        if (event.getLevel() instanceof ServerLevel level) {
            LongSet chunks = ACTIVE.get(level.dimension());

            if (chunks != null) {
                chunks.remove(event.getChunk().getPos().toLong());
            }
        }
    }

    /**
     * A dirty chunk sent to a player also gets its smoke state sent along.
     */
    @SubscribeEvent
    public static void onChunkSent(
        ChunkWatchEvent.Sent event
    ) {
        // Clean chunks send nothing.
        if (isDirty(event.getChunk())) {
            EcologyNetwork.sendChunk(event.getPlayer(), event.getChunk());
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(
        LevelEvent.Unload event
    ) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Each level's set is dropped whole, so no ids outlive the level.
            ACTIVE.remove(level.dimension());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(
        ServerStoppedEvent event
    ) {
        // The map is static, so without this a later server in the same process would start with
        // stale chunk ids.
        ACTIVE.clear();
    }
}
