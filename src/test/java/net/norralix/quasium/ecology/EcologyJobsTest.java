package net.norralix.quasium.ecology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.api.RitualCompleteEvent;
import net.norralix.quasium.data.PlayerKaifData;

import org.junit.jupiter.api.Test;

class EcologyJobsTest {

    /** Ticks the server until the level's clock is a multiple of period (at least one tick). */
    static void tickTo(long period) {
        do {
            Kit.tick(1);
        } while (Kit.level().getGameTime() % period != 0);
    }

    /** Job 43: a chunk held at full smoke density for the onset minutes turns to smog level 1 at the minute tally, and the player there is told. */
    @Test
    void fullDensityTurnsToSmog() {
        BlockPos pos = Kit.spot();
        LevelChunk chunk = Kit.level().getChunkAt(pos);
        ServerPlayer watcher = Kit.player(pos);
        SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
        // The wind's random drift may carry the new smog on to a neighbour in the same minute; it is
        // held still so the tally alone is seen.
        int drift = EcologyConfig.SMOG_SPREAD_PCT_PER_LEVEL.get();
        EcologyConfig.SMOG_SPREAD_PCT_PER_LEVEL.set(0);
        try {
            for (int minute = 0; minute < EcologyConfig.SMOG_ONSET_MINUTES.getAsInt(); minute++) {
                SmokeDensity.setDensity(chunk, Config.DENSITY_MAX.getAsInt());
                tickTo(SmogMath.TICKS_PER_MINUTE);
            }
            assertEquals(1, SmokeDensity.smog(chunk).level());
            assertTrue(SmokeDensity.density(chunk) <= EcologyConfig.SMOG_RESET_DENSITY.getAsInt());
            assertTrue(watcher.connection.sentPayloads().stream().anyMatch(payload -> payload instanceof ChunkSmogPacket sync
                    && sync.chunk() == chunk.getPos().toLong() && sync.smog() == 1), "the smog was not sent to the player in the chunk");
        } finally {
            EcologyConfig.SMOG_SPREAD_PCT_PER_LEVEL.set(drift);
            SmokeDensity.setDensity(chunk, 0);
            SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
        }
    }

    /** Job 44: a player standing in full smog gets nausea, mining fatigue and poison at the smog check, and a villager there refuses to talk. */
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
            Villager villager = EntityType.VILLAGER.create(Kit.level());
            villager.moveTo(pos.getX() + 2.5, pos.getY(), pos.getZ() + 2.5, 0, 0);
            Kit.level().addFreshEntity(villager);
            assertEquals(InteractionResult.CONSUME, player.interactOn(villager, InteractionHand.MAIN_HAND));
            assertTrue(villager.getUnhappyCounter() > 0, "the choking villager shakes its head");
            villager.discard();
        } finally {
            SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
        }
    }

    /** Job 45: full smog watched by a player spawns garevshchiks at the spawn interval, up to their cap. */
    @Test
    void smogSpawnsGarevshchiks() {
        BlockPos pos = Kit.spot();
        LevelChunk chunk = Kit.level().getChunkAt(pos);
        // Ground over the whole chunk, so every spawn spot the spawner picks stands on something.
        for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
            for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++) {
                Kit.level().setBlockAndUpdate(new BlockPos(x, pos.getY() - 1, z), Blocks.STONE.defaultBlockState());
            }
        }
        Kit.player(pos);
        SmokeDensity.setSmog(chunk, new ChunkSmog(SmogMath.MAX_LEVEL, 0, 0));
        // The wind's random drift would thin the smog on a minute tick passed on the way.
        int drift = EcologyConfig.SMOG_SPREAD_PCT_PER_LEVEL.get();
        EcologyConfig.SMOG_SPREAD_PCT_PER_LEVEL.set(0);
        try {
            // A spawn tick that is not also a minute tick, where the tally could first thin the smog.
            long interval = EcologyConfig.SPAWN_INTERVAL_SECONDS.getAsInt() * 20L;
            do {
                tickTo(interval);
            } while (Kit.level().getGameTime() % SmogMath.TICKS_PER_MINUTE == 0);
            int garevshchiks = SmogSpawner.count(Kit.level(), chunk.getPos(), SmogMobs.GAREVSHCHIK.get());
            assertTrue(garevshchiks > 0 && garevshchiks <= EcologyConfig.GAREVSHCHIK_CAP.getAsInt(), "garevshchiks: " + garevshchiks);
        } finally {
            EcologyConfig.SMOG_SPREAD_PCT_PER_LEVEL.set(drift);
            SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
            clear(chunk);
        }
    }

    /** A finished ritual leaves the ritual density in the chunk under its brazier. */
    @Test
    void finishedRitualSmokesItsChunk() {
        BlockPos brazier = Kit.spot();
        LevelChunk chunk = Kit.level().getChunkAt(brazier);
        SmokeDensity.setDensity(chunk, 0);
        try {
            NeoForge.EVENT_BUS.post(new RitualCompleteEvent(Kit.level(), brazier,
                    ResourceLocation.fromNamespaceAndPath("quasium", "dream_quartz"), List.of()));
            assertEquals(EcologyConfig.RITUAL_DENSITY.getAsInt(), SmokeDensity.density(chunk));
        } finally {
            SmokeDensity.setDensity(chunk, 0);
        }
    }

    /** Below the density threshold kaif gains get no bonus; at it, a hundred single gains add up to more than a hundred. */
    @Test
    void thickAirGivesMoreKaif() {
        BlockPos pos = Kit.spot();
        LevelChunk chunk = Kit.level().getChunkAt(pos);
        int threshold = EcologyConfig.BONUS_THRESHOLD.getAsInt();
        try {
            SmokeDensity.setDensity(chunk, threshold - 1);
            assertEquals(0, SmokeAura.bonusPct(Kit.level(), pos, EcologyConfig.BONUS_KAIF_PCT));
            SmokeDensity.setDensity(chunk, threshold);
            ServerPlayer player = Kit.player(pos);
            PlayerKaifData.setKaifValue(player, -100);
            for (int puff = 0; puff < 100; puff++) {
                PlayerKaifData.addKaif(player, 1);
            }
            assertTrue(PlayerKaifData.getKaifValue(player) + 100 > 100);
            assertEquals(22, SmogMath.withBonus(20, EcologyConfig.BONUS_HOLD_PCT.getAsInt(), 0.99));
        } finally {
            SmokeDensity.setDensity(chunk, 0);
        }
    }

    /** At night a dymnik takes one bite of kaif from a player beside it, none from one out of its radius, and never below zero. */
    @Test
    void dymnikStealsKaif() {
        BlockPos pos = Kit.spot();
        DymnikEntity dymnik = SmogMobs.DYMNIK.get().create(Kit.level());
        dymnik.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        ServerPlayer near = Kit.player(pos.east());
        ServerPlayer far = Kit.player(pos.east(EcologyConfig.DYMNIK_STEAL_RADIUS.getAsInt() + 3));
        PlayerKaifData.setKaifValue(near, 10);
        PlayerKaifData.setKaifValue(far, 10);
        int bite = EcologyConfig.DYMNIK_STEAL_KAIF_PER_SECOND.getAsInt();
        long clock = Kit.level().getDayTime();
        Kit.level().setDayTime(18000);
        try {
            assertEquals(bite, dymnik.drain(List.of(near, far)));
            assertEquals(10 - bite, PlayerKaifData.getKaifValue(near));
            assertEquals(10, PlayerKaifData.getKaifValue(far));
            PlayerKaifData.setKaifValue(near, 0);
            assertEquals(0, dymnik.drain(List.of(near)));
            assertEquals(0, PlayerKaifData.getKaifValue(near));
        } finally {
            Kit.level().setDayTime(clock);
        }
    }

    /** Each smog level holds its own cap of smog mobs: dymniks by night from their smog up, garevshchiks from theirs, never more. */
    @Test
    void smogSpawnsNoMoreThanItsCap() {
        LevelChunk chunk = Kit.level().getChunkAt(Kit.spot());
        int dymnikFrom = EcologyConfig.DYMNIK_MIN_SMOG.getAsInt();
        int garevshchikFrom = EcologyConfig.GAREVSHCHIK_MIN_SMOG.getAsInt();
        long clock = Kit.level().getDayTime();
        Kit.level().setDayTime(18000);
        try {
            for (int smog = 1; smog <= SmogMath.MAX_LEVEL; smog++) {
                SmokeDensity.setSmog(chunk, new ChunkSmog(smog, 0, 0));
                for (int fill = 0; fill < 20; fill++) {
                    SmogSpawner.fill(Kit.level(), chunk);
                }
                int dymnikCap = smog < dymnikFrom ? 0 : (smog - dymnikFrom + 1) * EcologyConfig.DYMNIK_CAP_PER_LEVEL.getAsInt();
                int garevshchikCap = smog < garevshchikFrom ? 0 : EcologyConfig.GAREVSHCHIK_CAP.getAsInt();
                assertEquals(dymnikCap, SmogSpawner.count(Kit.level(), chunk.getPos(), SmogMobs.DYMNIK.get()), "dymniks at smog " + smog);
                assertEquals(garevshchikCap, SmogSpawner.count(Kit.level(), chunk.getPos(), SmogMobs.GAREVSHCHIK.get()), "garevshchiks at smog " + smog);
            }
        } finally {
            Kit.level().setDayTime(clock);
            SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
            clear(chunk);
        }
    }

    static void clear(LevelChunk chunk) {
        net.minecraft.world.phys.AABB column = SmogSpawner.column(Kit.level(), chunk.getPos());
        Kit.level().getEntities(SmogMobs.DYMNIK.get(), column, e -> true).forEach(e -> e.discard());
        Kit.level().getEntities(SmogMobs.GAREVSHCHIK.get(), column, e -> true).forEach(e -> e.discard());
    }
}
