package net.norralix.quasium.ecology;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.norralix.quasium.Config;
import net.norralix.quasium.api.RitualCompleteEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The slow clock of the province: on the minute, every indexed loaded chunk is tallied —
 * trees take smoke out, rules applied — then smog is carried to neighbours and packets sent.
 */
@EventBusSubscriber(modid = "quasium")
public final class EcologyTicker {

    private EcologyTicker() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Only server levels keep the ecology; client levels return at once.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();
        // This runs every 1200 ticks of game time, which counts per level.
        if (now % SmogMath.TICKS_PER_MINUTE == 0) {
            minute(level);
        }
        if (now % SmogEffects.CHECK_TICKS == 0) {
            SmogEffects.tick(level, now);
        }
        // Uses the same period as the effects check, and runs after it.
        if (now % SmogEffects.CHECK_TICKS == 0) {
            SmogVillagers.cough(level);
        }
        // The config is in seconds, so 30 means every 600 ticks.
        if (now % (EcologyConfig.SPAWN_INTERVAL_SECONDS.getAsInt() * 20L) == 0) {
            SmogSpawner.spawn(level);
        }
    }

    /** One minute of the province: tally every indexed loaded chunk, then carry smog between them. */
    public static void minute(ServerLevel level) {
        // One snapshot serves the tally, the drift and the sending, so all three see the same
        // chunk set.
        long[] chunks = EcologyIndex.snapshot(level);

        for (long key : chunks) {
            // Indexed chunks that are not loaded now are skipped, not loaded.
            LevelChunk chunk = loaded(level, key);
            if (chunk != null) {
                step(level, chunk);
            }
        }

        // The wind last: it reads the minute just tallied.
        SmogSpread.drift(level, chunks);

        // Send every chunk's reading after the drift, so drifted smog is included.
        for (long key : chunks) {
            LevelChunk chunk = loaded(level, key);
            if (chunk != null) {
                EcologyNetwork.sendChunk(chunk);
                EcologyIndex.settle(level, chunk);
            }
        }
    }

    /** One chunk, one minute: trees take smoke out; the smog level advances. */
    public static void step(ServerLevel level, LevelChunk chunk) {
        int density = SmokeDensity.density(chunk);
        ChunkSmog smog = SmokeDensity.smog(chunk);

        // The base decay always applies. Trees add to it only where some smoke exists.
        int removed = EcologyConfig.DENSITY_DECAY_PER_MINUTE.getAsInt();
        if (density > 0) { // trees only remove smoke where there is some
            // Each chunk rolls its own fraction, so identical chunks can differ by one unit.
            removed += SmogMath.treeRemoval(ChunkTrees.count(chunk),
                    EcologyConfig.TREE_DENSITY_PER_MINUTE.getAsDouble(),
                    EcologyConfig.TREE_DENSITY_CAP_PER_MINUTE.getAsInt(),
                    level.random.nextDouble());
        }

        SmogMath.Minute after = SmogMath.minute(
                new SmogMath.Minute(density, smog.level(), smog.fullMinutes(), smog.cleanMinutes()),
                removed, rules());

        SmokeDensity.setDensity(chunk, after.density());
        SmokeDensity.setSmog(chunk, new ChunkSmog(after.level(), after.fullMinutes(), after.cleanMinutes()));
    }

    public static SmogMath.Rules rules() {
        return new SmogMath.Rules(Config.DENSITY_MAX.getAsInt(),
                EcologyConfig.SMOG_ONSET_MINUTES.getAsInt(),
                EcologyConfig.SMOG_RESET_DENSITY.getAsInt(),
                EcologyConfig.SMOG_FADE_MINUTES.getAsInt());
    }

    /**
     * Called every {@code callEvery} ticks per ritual zone: adds one unit of density at the
     * centre about the configured number of times per minute.
     */
    public static void zoneTick(ServerLevel level, BlockPos center, int callEvery) {
        int perMinute = EcologyConfig.ZONE_DENSITY_PER_MINUTE.getAsInt();
        if (perMinute <= 0) {
            return;
        }
        // For example, 30 per minute gives every = 40. With callEvery 20, the window of 20 in each
        // 40 ticks catches one call, giving 30 per minute. If callEvery is at least every, every
        // call adds.
        int every = SmogMath.ticksBetween(perMinute);
        if (level.getGameTime() % every < callEvery) {
            SmokeDensity.add(level, center, 1);
        }
    }

    /** A finished ritual adds its density all at once. */
    @SubscribeEvent
    public static void onRitualComplete(RitualCompleteEvent event) {
        SmokeDensity.add(event.level(), event.center(), EcologyConfig.RITUAL_DENSITY.getAsInt());
    }

    /** The chunk at the key if it is loaded, else null. */
    @Nullable
    public static LevelChunk loaded(ServerLevel level, long key) {
        // getChunkNow returns null for a chunk that is not fully loaded and never loads it.
        return level.getChunkSource().getChunkNow(ChunkPos.getX(key), ChunkPos.getZ(key));
    }
}
