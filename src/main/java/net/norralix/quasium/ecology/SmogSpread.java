/*
 * Moves smog between neighbouring loaded chunks, steered by a daily wind. wind derives a
 * horizontal direction from the world seed and the current day number, so it stays fixed for a
 * whole in-game day. For each chunk key it is given, drift rolls against a chance that grows with
 * that chunk's smog. It then pushes one level at a time into up to four neighbours, downwind
 * first. describe reports the current wind for scanning.
 */
package net.norralix.quasium.ecology;

import it.unimi.dsi.fastutil.HashCommon;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public final class SmogSpread {

    private static final long TICKS_PER_DAY = 24000L;

    private SmogSpread() {
    }

    /**
     * Integer division by the day length; a day time of 50000 gives day 2.
     */
    public static long day(ServerLevel level) {
        return level.getDayTime() / TICKS_PER_DAY;
    }

    public static Direction wind(ServerLevel level) {
        // The hash mixes seed plus day. Cast to int and floorMod then keep the value in 0..3 even
        // when it is negative, and that value selects one of the four horizontal directions.
        return Direction.from2DDataValue(
                Math.floorMod((int) HashCommon.murmurHash3(level.getSeed() + day(level)), 4));
    }

    public static Component describe(ServerLevel level) {
        return Component.translatable("quasium.scan.wind",
                Component.translatable("quasium.wind." + wind(level).getName()));
    }

    public static void drift(ServerLevel level, long[] chunks) {
        Direction wind = wind(level);
        int pctPerLevel = EcologyConfig.SMOG_SPREAD_PCT_PER_LEVEL.getAsInt();
        for (long key : chunks) {
            LevelChunk source = EcologyTicker.loaded(level, key);
            if (source == null) continue;
            int smog = SmokeDensity.smog(source).level();
            // Chunks with no smog never spread. Otherwise a roll of 0..99 must fall below the
            // smog-based chance.
            if (smog == 0 || level.random.nextInt(100) >= SmogMath.spreadChancePct(smog, pctPerLevel)) continue;

            int targets = SmogMath.spreadTargets(smog, EcologyConfig.SMOG_SPREAD_NEIGHBOURS_AT_MAX.getAsInt());
            Direction side = level.random.nextBoolean() ? wind.getClockWise() : wind.getCounterClockWise();
            // Neighbours are tried in order: downwind, a randomly picked crosswind side, the other
            // crosswind side, then upwind.
            Direction[] order = {wind, side, side.getOpposite(), wind.getOpposite()};
            // Each push re-reads the source level, so earlier pushes raise the bar for later ones.
            // A source at 3 drops to 2 after its first push, and a second neighbour already at 2
            // is then skipped.
            for (int i = 0; i < targets && i < order.length; i++) push(level, source, order[i]);
        }
    }

    private static void push(ServerLevel level, LevelChunk source, Direction toward) {
        ChunkPos from = source.getPos();
        LevelChunk target = EcologyTicker.loaded(level,
                ChunkPos.asLong(from.x + toward.getStepX(), from.z + toward.getStepZ()));
        // Unloaded neighbours are skipped, and smog only flows into a neighbour that is strictly
        // lower, so two equal chunks never trade back and forth.
        if (target == null || SmokeDensity.smog(target).level() >= SmokeDensity.smog(source).level()) return;

        SmokeDensity.addSmog(source, -1);
        SmokeDensity.addSmog(target, 1);
    }
}
