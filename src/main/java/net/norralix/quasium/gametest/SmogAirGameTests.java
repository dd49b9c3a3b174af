/*
 * Checks chunk smog and smoke density by driving time directly instead of waiting on world ticks.
 * Each test sets a chunk's density, and sometimes its smog, through SmokeDensity. It then places
 * boilers, ventilations or a lamp, or posts an event, and reads the chunk back. For the boiler
 * tests, runMinute ticks the block entities 1200 times, and EcologyTicker.step is called once
 * after each such minute, so one loop pass stands for one minute of smog accounting. Most tests
 * put density and smog back in a finally block, because the chunk state stays in the level after
 * the test.
 */
package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.draft.SmokeBoilerBlockEntity;
import net.norralix.quasium.ecology.ChunkSmog;
import net.norralix.quasium.ecology.EcologyTicker;
import net.norralix.quasium.ecology.SmokeDensity;

/**
 * The smog-of-air acts: boilers smog a chunk at the pace the plan expects, ventilation
 * takes the smog back, a finished ritual smokes its chunk, lavender lifts the smog and
 * thins the air, and an air thick enough gives the player more kaif.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmogAirGameTests {
    /**
     * Name of the structure template that every test here runs in; with the prefix turned off it
     * is used exactly as written.
     */
    private static final String TEMPLATE = "empty";

    /**
     * Minutes the two boilers run before the smog level is checked to lie between 1 and 2.
     */
    private static final int FACTORY_MINUTES = 25;
    /**
     * Expected minute of the first smog with a single boiler; with SLACK_MINUTES the accepted
     * window is minutes 35 to 39.
     */
    private static final int ONE_BOILER_MINUTES = 37;
    private static final int SLACK_MINUTES = 2;
    /**
     * Minutes of one boiler against two ventilations in the second half of the two-boiler test.
     */
    private static final int VENT_MINUTES = 10;

    /**
     * Ritual id carried by the RitualCompleteEvent that the ritual test posts.
     */
    private static final net.minecraft.resources.ResourceLocation DREAM_QUARTZ =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "quasium", "dream_quartz");

    private SmogAirGameTests() {
    }

    /**
     * Two boilers leave the chunk at smog level one or two after FACTORY_MINUTES minutes.
     * Then one boiler keeps running beside two ventilations for VENT_MINUTES minutes, and
     * the smog must be gone and the density lower than the two boilers left it.
     */
    @GameTest(template = TEMPLATE, batch = "v07_boilers")
    public static void twoBoilersSmogTheChunkAndVentilationTakesItBack(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Four spots in one chunk, so both boilers and both vents feed the very chunk that is
        // stepped and checked.
        List<net.minecraft.core.BlockPos> spots = sameChunkRow(helper, 4);
        LevelChunk chunk = level.getChunkAt(helper.absolutePos(spots.get(0)));
        // Start from zero density and clear smog, so the minute count is measured from a known
        // base.
        SmokeDensity.setDensity(chunk, 0);
        SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);

        try {
            // Only the first two spots get boilers; spots 2 and 3 stay free for the ventilations
            // placed later.
            List<SmokeBoilerBlockEntity> boilers = List.of(
                    boiler(helper, spots.get(0)), boiler(helper, spots.get(1)));
            // Runs all FACTORY_MINUTES minutes and returns the first minute with smog above zero,
            // or -1 if there was none.
            int firstSmog = firstSmogMinute(level, chunk, boilers, FACTORY_MINUTES);
            int smog = SmokeDensity.smog(chunk).level();
            int density = SmokeDensity.density(chunk);
            // The logged flag is 0 when no minute showed smog, else 1.
            QuasiumMod.LOGGER.info("two boilers without ventilation: smog {} at minute {}, "
                            + "after {} minutes smog {} density {}",
                    firstSmog < 0 ? 0 : 1, firstSmog, FACTORY_MINUTES, smog, density);
            // Both bounds matter: 0 means the boilers smogged too slowly, 3 or more means too
            // fast.
            helper.assertTrue(smog >= 1 && smog <= 2,
                    "two boilers left smog " + smog + " after " + FACTORY_MINUTES + " minutes");

            List<net.norralix.quasium.draft.VentilationBlockEntity> vents = List.of(
                    vent(helper, spots.get(2)), vent(helper, spots.get(3)));
            // Only the first boiler keeps running through subList(0, 1); the second stays placed
            // but is no longer ticked.
            for (int minute = 1; minute <= VENT_MINUTES; minute++) {
                runMinute(level, boilers.subList(0, 1), vents);
                // One step per simulated minute, the same cadence as firstSmogMinute.
                EcologyTicker.step(level, chunk);
            }
            QuasiumMod.LOGGER.info("one boiler and two ventilations for {} minutes: smog {} density {}",
                    VENT_MINUTES, SmokeDensity.smog(chunk).level(), SmokeDensity.density(chunk));
            helper.assertTrue(SmokeDensity.smog(chunk).level() == 0,
                    "two ventilations left smog " + SmokeDensity.smog(chunk).level());
            // Compared with the density read right after the two-boiler phase, so the vents must
            // remove more than the remaining boiler adds.
            helper.assertTrue(SmokeDensity.density(chunk) < density,
                    "two ventilations did not beat one boiler, density "
                            + SmokeDensity.density(chunk) + " was " + density);
        } finally {
            // Runs even after a failed assertion, since the chunk data outlives the test.
            SmokeDensity.setDensity(chunk, 0);
            SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
        }
        helper.succeed();
    }

    /**
     * One boiler brings its first smog in after about thirty-seven minutes, give or
     * take two minutes.
     */
    @GameTest(template = TEMPLATE, batch = "v07_one_boiler")
    public static void oneBoilerSmogsTheChunkInAboutThirtySevenMinutes(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Relative position; absolutePos maps it into this test's area.
        net.minecraft.core.BlockPos spot = new net.minecraft.core.BlockPos(4, 1, 4);
        LevelChunk chunk = level.getChunkAt(helper.absolutePos(spot));
        SmokeDensity.setDensity(chunk, 0);
        SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);

        try {
            // Runs to minute 39, the top of the window, so a first smog that comes late but within
            // the slack is still caught.
            int firstSmog = firstSmogMinute(level, chunk, List.of(boiler(helper, spot)),
                    ONE_BOILER_MINUTES + SLACK_MINUTES);
            QuasiumMod.LOGGER.info("one boiler without ventilation: smog 1 at minute {}", firstSmog);
            // firstSmog > 0 rejects the -1 "never" result; a first smog at minute 36 gives |36 -
            // 37| = 1 and passes.
            helper.assertTrue(firstSmog > 0 && Math.abs(firstSmog - ONE_BOILER_MINUTES) <= SLACK_MINUTES,
                    "one boiler brought smog at minute " + firstSmog
                            + ", the plan says " + ONE_BOILER_MINUTES);
        } finally {
            SmokeDensity.setDensity(chunk, 0);
            SmokeDensity.setSmog(chunk, ChunkSmog.CLEAR);
        }
        helper.succeed();
    }

    /**
     * A finished dream ritual posted through the event bus leaves the ritual density
     * in the chunk under the brazier.
     */
    @GameTest(template = TEMPLATE, batch = "v07_ritual_smoke")
    public static void finishedRitualSmokesItsChunk(GameTestHelper helper) {
        // Absolute position, since the event and the chunk lookup work in level coordinates.
        net.minecraft.core.BlockPos brazier = helper.absolutePos(
                new net.minecraft.core.BlockPos(4, 1, 4));
        LevelChunk chunk = helper.getLevel().getChunkAt(brazier);
        SmokeDensity.setDensity(chunk, 0);
        try {
            // Posting on the NeoForge bus runs its listeners before post returns, so the density
            // can be read on the next line.
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.norralix.quasium.api.RitualCompleteEvent(
                            helper.getLevel(), brazier, DREAM_QUARTZ, java.util.List.of()));
            // Exact equality: the density started at zero, so the ritual must leave exactly
            // RITUAL_DENSITY.
            helper.assertTrue(SmokeDensity.density(chunk)
                            == net.norralix.quasium.ecology.EcologyConfig.RITUAL_DENSITY.getAsInt(),
                    "a finished ritual left density " + SmokeDensity.density(chunk) + " in its chunk");
        } finally {
            SmokeDensity.setDensity(chunk, 0);
        }
        helper.succeed();
    }

    /**
     * A lit lamp full of lavender lifts the smog from the chunks around it and thins
     * the air of its own chunk.
     */
    @GameTest(template = TEMPLATE, batch = "v07_lavender", timeoutTicks = 4200)
    public static void lavenderLampLiftsSmog(GameTestHelper helper) {
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(4, 1, 4);
        helper.setBlock(pos, net.norralix.quasium.block.LoungeBlocks.AROMA_LAMP.get());
        net.norralix.quasium.block.entity.AromaLampBlockEntity lamp =
                (net.norralix.quasium.block.entity.AromaLampBlockEntity) helper.getBlockEntity(pos);
        // Fills the lamp to its full capacity with lavender.
        lamp.pour("lavender", net.norralix.quasium.block.entity.AromaLampBlockEntity.capacity());
        lamp.setLit(true);
        LevelChunk chunk = helper.getLevel().getChunkAt(helper.absolutePos(pos));
        // Density 50 and smog level 1 give the lamp something to remove; the check later needs
        // density below this 50.
        SmokeDensity.setDensity(chunk, 50);
        SmokeDensity.setSmog(chunk, new net.norralix.quasium.ecology.ChunkSmog(1, 0, 0));
        // succeedWhen repeats the check each tick until it passes or 4200 ticks (210 seconds) run
        // out.
        helper.succeedWhen(() -> {
            // One-element array, so the lambda below can add to it.
            int[] smogAround = {0};
            // Radius 1 sums the smog levels of the lamp's chunk and its neighbours; any level
            // above zero fails this attempt.
            SmokeDensity.forChunksAround(helper.getLevel(), helper.absolutePos(pos), 1,
                    around -> smogAround[0] += SmokeDensity.smog(around).level());
            helper.assertTrue(smogAround[0] == 0, "lavender has not lifted the smog yet");
            helper.assertTrue(SmokeDensity.density(chunk) < 50, "lavender did not thin the air");
            // Density is reset here on the passing attempt, as this test has no finally block.
            SmokeDensity.setDensity(chunk, 0);
        });
    }

    /**
     * No bonus below the density threshold; at the threshold single kaif gains add up
     * to more than their sum, and the hold bonus math gives the expected value.
     */
    @GameTest(template = TEMPLATE, batch = "v07_aura")
    public static void thickAirGivesMoreKaif(GameTestHelper helper) {
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(4, 1, 4);
        LevelChunk chunk = helper.getLevel().getChunkAt(helper.absolutePos(pos));
        int threshold = net.norralix.quasium.ecology.EcologyConfig.BONUS_THRESHOLD.getAsInt();
        try {
            // One below the threshold must give a bonus of zero percent.
            SmokeDensity.setDensity(chunk, threshold - 1);
            helper.assertTrue(net.norralix.quasium.ecology.SmokeAura.bonusPct(
                            helper.getLevel(), helper.absolutePos(pos),
                            net.norralix.quasium.ecology.EcologyConfig.BONUS_KAIF_PCT) == 0,
                    "the bonus works below the threshold");

            SmokeDensity.setDensity(chunk, threshold);
            // The player starts at -100 kaif, so the gain is the final value minus -100.
            net.minecraft.server.level.ServerPlayer player =
                    SmogMobGameTests.smoker(helper, "thick-air-smoker", -100, pos);
            int puffs = 100;
            for (int puff = 0; puff < puffs; puff++) {
                // 100 separate gains of 1, which would sum to exactly 100 without a bonus.
                net.norralix.quasium.data.PlayerKaifData.addKaif(player, 1);
            }
            int gained = net.norralix.quasium.data.PlayerKaifData.getKaifValue(player) - (-100);
            // Strictly more than the number of puffs shows that the bonus applied to single gains.
            helper.assertTrue(gained > puffs,
                    "thick air gave " + gained + " kaif for " + puffs + " single gains");

            // A pure math check: base 20 with BONUS_HOLD_PCT and a factor of 0.99 must come to 22.
            helper.assertTrue(net.norralix.quasium.ecology.SmogMath.withBonus(
                            20, net.norralix.quasium.ecology.EcologyConfig.BONUS_HOLD_PCT.getAsInt(), 0.99) == 22,
                    "the hold bonus math is off");
        } finally {
            SmokeDensity.setDensity(chunk, 0);
        }
        helper.succeed();
    }

    /**
     * Runs the boilers minute by minute with no ventilations and steps the chunk after each
     * minute. It returns the first minute, counted from 1, whose smog level is above zero, or -1
     * if there is none. It always runs every minute, so the chunk holds the state after the whole
     * period when it returns.
     */
    private static int firstSmogMinute(ServerLevel level, LevelChunk chunk,
                                       List<SmokeBoilerBlockEntity> boilers, int minutes) {
        int firstSmog = -1;
        for (int minute = 1; minute <= minutes; minute++) {
            runMinute(level, boilers, List.of());
            EcologyTicker.step(level, chunk);
            if (firstSmog < 0 && SmokeDensity.smog(chunk).level() > 0) {
                firstSmog = minute;
            }
        }
        return firstSmog;
    }

    /**
     * One minute of ticks: every boiler is topped up with water first, then ticked,
     * and every ventilation gets a full draft from below on each tick.
     */
    private static void runMinute(ServerLevel level, List<SmokeBoilerBlockEntity> boilers,
                                  List<net.norralix.quasium.draft.VentilationBlockEntity> vents) {
        for (SmokeBoilerBlockEntity boiler : boilers) {
            // Adds capacity minus current water, so every boiler starts each minute full.
            boiler.addWater(SmokeBoilerBlockEntity.waterCapacity() - boiler.water());
        }
        // 1200 ticks is one minute at 20 ticks per second.
        for (int tick = 0; tick < 1200; tick++) {
            for (SmokeBoilerBlockEntity boiler : boilers) {
                // Calls the boiler's static server tick directly, once per loop tick.
                SmokeBoilerBlockEntity.serverTick(level, boiler.getBlockPos(),
                        boiler.getBlockState(), boiler);
            }
            for (var vent : vents) {
                // Each vent is handed a draft of 1.0 from below on every tick.
                vent.draftSupplied(net.minecraft.core.Direction.DOWN, 1.0F);
            }
        }
    }

    /**
     * Places a smoke boiler and puts a stack of 64 coal in slot 0.
     */
    private static SmokeBoilerBlockEntity boiler(GameTestHelper helper, net.minecraft.core.BlockPos pos) {
        helper.setBlock(pos, net.norralix.quasium.draft.GeneratorBlocks.SMOKE_BOILER.get());
        SmokeBoilerBlockEntity boiler = (SmokeBoilerBlockEntity) helper.getBlockEntity(pos);
        boiler.getItems().setStackInSlot(0,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COAL, 64));
        return boiler;
    }

    /**
     * Places a ventilation block and returns its block entity.
     */
    private static net.norralix.quasium.draft.VentilationBlockEntity vent(
            GameTestHelper helper, net.minecraft.core.BlockPos pos) {
        helper.setBlock(pos, net.norralix.quasium.draft.MachineBlocks.VENTILATION.get());
        return (net.norralix.quasium.draft.VentilationBlockEntity) helper.getBlockEntity(pos);
    }

    /** The first row of {@code count} neighbouring positions at y 1 that lie inside one chunk. */
    private static List<net.minecraft.core.BlockPos> sameChunkRow(GameTestHelper helper, int count) {
        // Tries each z from 0 to 8; within a row, x climbs while the row is short, and stepping
        // into a new chunk restarts the row from that spot. Example: if x 0 to 2 lie in one chunk
        // and x 3 onward in the next, x 3 clears the row and x 3 to 6 form the four-spot answer.
        for (int z = 0; z < 9; z++) {
            List<net.minecraft.core.BlockPos> row = new java.util.ArrayList<>();
            net.minecraft.world.level.ChunkPos chunk = null;
            for (int x = 0; x < 9 && row.size() < count; x++) {
                net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, 1, z);
                net.minecraft.world.level.ChunkPos here = new net.minecraft.world.level.ChunkPos(
                        helper.absolutePos(pos));
                if (chunk == null || !chunk.equals(here)) {
                    chunk = here;
                    row.clear();
                }
                row.add(pos);
            }
            if (row.size() == count) {
                return row;
            }
        }
        // Reached only when no row of nine yields count neighbouring spots inside one chunk.
        throw new IllegalStateException("the test area has no row of " + count + " blocks inside one chunk");
    }
}
