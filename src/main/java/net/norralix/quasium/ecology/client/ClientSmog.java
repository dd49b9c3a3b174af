package net.norralix.quasium.ecology.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * The client's view of the air: the density and smog level of every loaded chunk, as
 * sent down by the server. Chunks are forgotten when they unload or the player logs out.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class ClientSmog {

    /** What the client knows of one chunk of air. */
    private record Air(int density, int smog) {
    }

    /** Chunk pack ({@link ChunkPos#asLong}) to what the client knows of its air. */
    private static final Map<Long, Air> CHUNKS = new ConcurrentHashMap<>();

    private ClientSmog() {
    }

    /** Takes in the server's view of one chunk's air; an all-clear chunk is forgotten. */
    public static void update(long chunk, int density, int smog) {
        // put and remove both return the entry they replace, so previous is the old air either
        // way. Dropping all-clear chunks keeps the map to chunks that have something to show.
        Air previous = density == 0 && smog == 0
                ? CHUNKS.remove(chunk)
                : CHUNKS.put(chunk, new Air(density, smog));

        // A missing entry counts as smog 0, so forgetting a clean chunk redraws nothing. Density
        // changes alone never redraw, since tints follow only smog.
        int before = previous == null ? 0 : previous.smog();
        if (before != smog) {
            redraw(chunk);
        }
    }

    /** The smog level of the chunk holding {@code pos}; 0 where nothing is recorded. */
    public static int smog(BlockPos pos) {
        // The shift by 4 floors toward negative infinity, so block x -1 falls in chunk -1, not
        // chunk 0.
        Air air = CHUNKS.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return air == null ? 0 : air.smog();
    }

    /** The plain density of the chunk holding {@code pos}; 0 where nothing is recorded. */
    public static int density(BlockPos pos) {
        Air air = CHUNKS.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return air == null ? 0 : air.density();
    }

    /** Block tints in a chunk follow its smog level; marks the whole chunk for re-rendering. */
    private static void redraw(long chunk) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Shifting left by 4 turns a chunk coordinate back into its first block: chunk x 3 gives
        // blocks 48 to 63.
        int minX = ChunkPos.getX(chunk) << 4;
        int minZ = ChunkPos.getZ(chunk) << 4;
        Minecraft.getInstance().levelRenderer.setBlocksDirty(minX, level.getMinBuildHeight(),
                minZ, minX + 15, level.getMaxBuildHeight() - 1, minZ + 15);
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        // In single player this event also fires for server levels. Only client-level unloads may
        // drop what the client was sent.
        if (event.getLevel().isClientSide()) {
            CHUNKS.remove(event.getChunk().getPos().toLong());
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing here means the next server or world starts with no stale air.
        CHUNKS.clear();
    }
}
