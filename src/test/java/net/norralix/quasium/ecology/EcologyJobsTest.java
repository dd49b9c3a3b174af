package net.norralix.quasium.ecology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.chunk.LevelChunk;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;

import org.junit.jupiter.api.Test;

class EcologyJobsTest {

    /** Ticks the server until the level's clock is a multiple of period (at least one tick). */
    static void tickTo(long period) {
        do {
            Kit.tick(1);
        } while (Kit.level().getGameTime() % period != 0);
    }

    /** Job 43: a chunk held at full smoke density for the onset minutes turns to smog level 1 at the minute tally. */
    @Test
    void fullDensityTurnsToSmog() {
        LevelChunk chunk = Kit.level().getChunkAt(Kit.spot());
        SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
        try {
            for (int minute = 0; minute < EcologyConfig.SMOG_ONSET_MINUTES.getAsInt(); minute++) {
                SmokeDensity.setDensity(chunk, Config.DENSITY_MAX.getAsInt());
                tickTo(SmogMath.TICKS_PER_MINUTE);
            }
            assertEquals(1, SmokeDensity.smog(chunk).level());
            assertTrue(SmokeDensity.density(chunk) <= EcologyConfig.SMOG_RESET_DENSITY.getAsInt());
        } finally {
            SmokeDensity.setDensity(chunk, 0);
            SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
        }
    }

    /** Job 44: a player standing in full smog gets nausea, mining fatigue and poison at the smog check. */
    @Test
    void fullSmogSickensPlayer() {
        BlockPos pos = Kit.spot();
        LevelChunk chunk = Kit.level().getChunkAt(pos);
        ServerPlayer player = Kit.player(pos);
        SmokeDensity.setSmog(chunk, new ChunkSmog(SmogMath.MAX_LEVEL, 0, 0));
        try {
            tickTo(SmogEffects.CHECK_TICKS);
            assertTrue(player.hasEffect(MobEffects.CONFUSION));
            assertTrue(player.hasEffect(MobEffects.DIG_SLOWDOWN));
            assertTrue(player.hasEffect(MobEffects.POISON));
        } finally {
            SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
        }
    }

    /** Job 45: full smog watched by a player spawns garevshchiks at the spawn interval, up to their cap. */
    @Test
    void smogSpawnsGarevshchiks() {
        BlockPos pos = Kit.spot();
        LevelChunk chunk = Kit.level().getChunkAt(pos);
        Kit.player(pos);
        SmokeDensity.setSmog(chunk, new ChunkSmog(SmogMath.MAX_LEVEL, 0, 0));
        try {
            tickTo(EcologyConfig.SPAWN_INTERVAL_SECONDS.getAsInt() * 20L);
            int garevshchiks = SmogSpawner.count(Kit.level(), chunk.getPos(), SmogMobs.GAREVSHCHIK.get());
            assertTrue(garevshchiks > 0 && garevshchiks <= EcologyConfig.GAREVSHCHIK_CAP.getAsInt(), "garevshchiks: " + garevshchiks);
        } finally {
            SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
        }
    }
}
