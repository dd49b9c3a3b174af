/*
 * Game tests that run the Sultan boss fight from spawn to death and then inspect what it leaves
 * behind. Each test spawns the Sultan with vanilla AI off, settles him on a home block and gives a
 * nearby player dew bottles and full kaif. fight drives the loop by calling fightTick directly,
 * logging every move by phase and tick, pouring dew once per run and striking on a fixed beat.
 * Remains collects rings, clouds, dymniks and drops right after the fight, so the finally blocks
 * can discard them even when an assertion fails. The vowed tests also tick a cinder storm, then
 * check timings, boss bar and rewards against the chosen vows.
 */
package net.norralix.quasium.smokelands.gametest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.ecology.DymnikEntity;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.mind.Titles;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.smokelands.storm.CinderStorm;
import net.norralix.quasium.smokelands.sultan.SultanArena;
import net.norralix.quasium.smokelands.sultan.SultanFight.Move;
import net.norralix.quasium.smokelands.sultan.SultanOfSmoke;
import net.norralix.quasium.smokelands.sultan.SultanRing;
import net.norralix.quasium.smokelands.sultan.SultanVows;
import net.norralix.quasium.smokelands.sultan.Sultans;

import org.jetbrains.annotations.Nullable;

/**
 * The whole Sultan fight, fought together. A solo player with dew in hand has to down the Sultan
 * inside ten minutes, through every phase, the crown blast, and the stun the dew brings; the fallen
 * Sultan then pays out, and stays fallen until the respawn clock lets him be called back.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SultanFightGameTests {

    /**
     * Template name used as is, because the class prefix is turned off on the holder.
     */
    private static final String TEMPLATE = "empty";

    /**
     * Loop cap in ticks: 600 seconds at 20 ticks per second.
     */
    private static final int TEN_MINUTES = 12000;
    /**
     * Hits land on ticks 0, 70, 140 and so on, so ten minutes allow at most 172 strikes, since
     * 11970 is the last multiple of 70 below 12000.
     */
    private static final int HIT_EVERY = 70;
    private static final float HIT = 4.0f;
    /**
     * Dew is poured once the vulnerable window has lasted this many consecutive ticks, three
     * seconds in, and only in the first window.
     */
    private static final int DOUSE_AFTER = 60;
    /**
     * Half-width of the box around the home block that is searched for the Sultan's clouds and
     * dymniks.
     */
    private static final double AROUND = 12.0;
    /**
     * Tobacco units offered by each test flask cast; handlers report back what the cast actually
     * burns.
     */
    private static final int CAST_UNITS = 100;

    private SultanFightGameTests() {}

    /**
     * What the arena did, tick by tick, under one fight. The straight fight and the vowed one drive
     * the Sultan through the same loop.
     */
    private static final class Log {
        /**
         * Phase number to every move seen while the fight reported that phase.
         */
        final Map<Integer, Set<Move>> byPhase = new HashMap<>();
        /**
         * Move to the ticks it fired on; ticks only grow, so each list is in ascending order.
         */
        final Map<Move, List<Integer>> at = new EnumMap<>(Move.class);

        /**
         * Loop iterations so far; also the tick stamp written by record.
         */
        int ticks;
        /**
         * Ticks on which the storm was inactive; stays 0 when no storm is passed.
         */
        int calmTicks;
        /**
         * Damage of the latest non-lethal unstunned hit; each new hit overwrites it.
         */
        float normalHit;
        float stunnedHit;
        /**
         * Set by the single dew attempt and never cleared.
         */
        boolean doused;
        /**
         * Reflects only the most recent blast, because each blast overwrites it.
         */
        boolean thrownBack;

        /**
         * Stamps moves with the current ticks value before fight increments it, so moves from the
         * first fightTick are logged at tick 0.
         */
        void record(int phase, List<Move> moves) {
            byPhase.computeIfAbsent(phase, p -> EnumSet.noneOf(Move.class)).addAll(moves);
            moves.forEach(move -> at.computeIfAbsent(move, m -> new ArrayList<>()).add(ticks));
        }

        /**
         * An unseen phase yields an empty immutable set, so containsAll checks fail rather than
         * throw.
         */
        Set<Move> phase(int number) {
            return byPhase.getOrDefault(number, Set.of());
        }

        List<Integer> at(Move move) {
            return at.getOrDefault(move, List.of());
        }

        int count(Move move) {
            return at(move).size();
        }
    }

    /** What a fight leaves behind, gathered before it can be cleaned up. */
    private record Remains(
        List<SultanRing> rings,
        List<AreaEffectCloud> clouds,
        List<DymnikEntity> dymniks,
        List<ItemEntity> loot) {

        /**
         * The body box is the Sultan's hitbox grown by 2 and catches rings and drops; the around
         * box is the home block cube grown by 12 to 25 blocks wide. Clouds count only when owned
         * by this Sultan and dymniks only when targeting this player.
         */
        static Remains of(ServerLevel level, SultanOfSmoke sultan, ServerPlayer player) {
            AABB body = sultan.getBoundingBox().inflate(2);
            AABB around = new AABB(sultan.home()).inflate(AROUND);
            return new Remains(
                level.getEntitiesOfClass(SultanRing.class, body),
                level.getEntitiesOfClass(AreaEffectCloud.class, around, cloud -> cloud.getOwner() == sultan),
                level.getEntitiesOfClass(DymnikEntity.class, around, d -> d.getTarget() == player),
                level.getEntitiesOfClass(ItemEntity.class, body)
            );
        }

        /**
         * Removes every gathered entity so nothing lingers into later tests.
         */
        void discard() {
            Stream.of(rings, clouds, dymniks, loot)
                .flatMap(Collection::stream)
                .forEach(Entity::discard);
        }
    }

    @GameTest(template = TEMPLATE)
    public static void soloFightRunsThreePhasesAndTheDewInsideTenMinutes(GameTestHelper helper) {
        // Converts the structure-relative home into world coordinates, which settleAt and the
        // arena lookups need.
        BlockPos home = helper.absolutePos(new BlockPos(4, 1, 4));
        SmokelandsTestKit.withChunksAround(helper, home, () -> fightToTheEnd(helper, home));
    }

    private static void fightToTheEnd(GameTestHelper helper, BlockPos home) {
        // With AI off, only the fightTick calls in fight advance the boss.
        SultanOfSmoke sultan = helper.spawn(Sultans.SULTAN.get(), 4, 3, 4);
        sultan.setNoAi(true);
        sultan.settleAt(home);

        ServerPlayer player = SmokelandsTestKit.player(helper, 4.0, 1.0, 8.0);
        player.setItemInHand(InteractionHand.MAIN_HAND, EssenceBottleItem.of(NoteType.DEW.id(), 64));
        // Starting kaif at 100 lets check see the inhale lower it.
        PlayerKaifData.setKaifValue(player, 100);

        Log log = fight(sultan, player, null);
        // Gathered before any assertion, so the finally block can always clean up.
        Remains remains = Remains.of(helper.getLevel(), sultan, player);
        try {
            check(helper, log, sultan, player);
            checkAftermath(helper, remains, home, log);
        } finally {
            remains.discard();
            sultan.discard();
        }
    }

    /**
     * Runs until the Sultan dies or ten minutes pass. The phase is read after fightTick, so moves
     * land under the phase the tick ended in. windowAge counts consecutive vulnerable ticks and
     * resets to 0 otherwise: a window opening at tick t reaches 60 at tick t+59, where dew is
     * poured if it was never poured before.
     */
    private static Log fight(SultanOfSmoke sultan, ServerPlayer player, @Nullable CinderStorm storm) {
        Log log = new Log();
        int windowAge = 0;
        while (sultan.isAlive() && log.ticks < TEN_MINUTES) {
            List<Move> moves = sultan.fightTick(List.of(player));
            log.record(sultan.fight().phase(), moves);

            if (storm != null) {
                storm.tick(player.serverLevel());
                if (!storm.active()) {
                    log.calmTicks++;
                }
            }
            if (moves.contains(Move.BLAST)) {
                // A vertical speed above 0.4 just after a blast is taken as the player being
                // thrown back.
                log.thrownBack = player.getDeltaMovement().y > 0.4;
            }

            windowAge = sultan.fight().vulnerable() ? windowAge + 1 : 0;
            if (windowAge == DOUSE_AFTER && !log.doused) {
                sultan.interact(player, InteractionHand.MAIN_HAND);
                // Only a stun that actually took hold marks the fight as doused, so a failed pour
                // still leaves a retry for a later window.
                log.doused = sultan.fight().stunned();
            }
            if (log.ticks % HIT_EVERY == 0) {
                hit(sultan, player, log);
            }
            log.ticks++;
        }
        return log;
    }

    /**
     * Measures real damage as the health drop. invulnerableTime is zeroed so hurt-immunity frames
     * from the previous hit never swallow this one. A killing blow is not stored as normalHit,
     * because it is capped by the remaining health: 2 health hit for 4 deals only 2.
     */
    private static void hit(SultanOfSmoke sultan, ServerPlayer player, Log log) {
        boolean stunned = sultan.fight().stunned();
        float before = sultan.getHealth();
        sultan.invulnerableTime = 0;
        sultan.hurt(sultan.damageSources().playerAttack(player), HIT);
        float dealt = before - sultan.getHealth();
        if (stunned) {
            log.stunnedHit = dealt;
        } else if (sultan.isAlive()) {
            log.normalHit = dealt;
        }
    }

    private static void check(GameTestHelper helper, Log log, SultanOfSmoke sultan, ServerPlayer player) {
        helper.assertFalse(sultan.isAlive(), "a solo player hitting for " + HIT + " every " + HIT_EVERY + " ticks beats the Sultan inside ten minutes");

        helper.assertTrue(log.phase(1).containsAll(Set.of(Move.RINGS, Move.INHALE_START, Move.INHALE_PULSE, Move.INHALE_END)),
            "phase one blows rings and inhales, saw " + log.phase(1));
        helper.assertTrue(log.phase(1).stream().noneMatch(Set.of(Move.CLOUD, Move.SUMMON, Move.BURNOUT)::contains),
            "phase one keeps clouds, dymniks and the crown for later, saw " + log.phase(1));
        helper.assertTrue(log.phase(2).containsAll(Set.of(Move.RINGS, Move.CLOUD, Move.SUMMON)) && !log.phase(2).contains(Move.BURNOUT),
            "phase two adds clouds and dymniks, saw " + log.phase(2));
        helper.assertTrue(log.doused, "dew poured on the burnt out crown stuns the Sultan");
        helper.assertTrue(log.phase(3).containsAll(Set.of(Move.BURNOUT, Move.STUN_END, Move.BLAST)),
            "phase three burns the crown out, the dewed window stuns and the dry one blows up, saw " + log.phase(3));
        // Only the doused burnout ends without a blast, so there is exactly one more burnout than
        // blasts.
        helper.assertValueEqual(log.count(Move.BLAST), log.count(Move.BURNOUT) - 1, "every burnout but the doused one blows up");

        // Compares the latest stunned hit with the latest normal one; the stun must at least
        // double damage.
        helper.assertTrue(log.stunnedHit >= 2 * log.normalHit,
            "a stunned Sultan takes " + log.stunnedHit + " from a hit worth " + log.normalHit);
        helper.assertTrue(log.thrownBack, "the crown blast throws the player back");

        helper.assertTrue(PlayerKaifData.getKaifValue(player) < 100, "the inhale smokes the player's kaif down");
    }

    private static void checkAftermath(GameTestHelper helper, Remains remains, BlockPos home, Log log) {
        // Expects every ring from every volley still present at the end, one volley being
        // RINGS_PER_VOLLEY rings.
        helper.assertValueEqual(remains.rings().size(), log.count(Move.RINGS) * SmokelandsConfig.RINGS_PER_VOLLEY.get(), "rings blown in the fight");
        helper.assertValueEqual(remains.clouds().size(), log.count(Move.CLOUD), "poison clouds");
        helper.assertValueEqual(remains.dymniks().size(), log.count(Move.SUMMON) * SmokelandsConfig.SUMMON_COUNT.get(), "dymniks called by the Sultan");

        for (Item reward : List.of(
            RitualRegistry.BOTTOMLESS_FLASK.get(),
            RitualRegistry.DREAM_QUARTZ.get(),
            RitualRegistry.ETERNAL_COAL.get(),
            SmokelandsItems.MUSIC_DISC_ASH_LOFI.get()
        )) {
            helper.assertTrue(remains.loot().stream().anyMatch(item -> item.getItem().is(reward)), "the fallen Sultan drops " + reward);
        }

        ServerLevel level = helper.getLevel();
        SultanArena arenas = SultanArena.of(level);
        helper.assertTrue(arenas.defeated(home), "the throne remembers the fall");
        // The whole fight runs inside one call, so game time has not moved since the death and the
        // full delay remains, RESPAWN_DAYS times 24000 ticks per day, e.g. 72000 for three days.
        helper.assertValueEqual(
            arenas.ticksUntilRespawn(home, level.getGameTime()),
            SmokelandsConfig.RESPAWN_DAYS.get() * 24000L,
            "the Sultan can be called back after " + SmokelandsConfig.RESPAWN_DAYS.get() + " days"
        );
    }

    @GameTest(template = TEMPLATE)
    public static void fourVowsHastenTheFightKeepTheStormAndPayMore(GameTestHelper helper) {
        vowedFight(helper, EnumSet.allOf(SultanVows.Vow.class));
    }

    @GameTest(template = TEMPLATE)
    public static void coalAndSealTouchOnlyTheCrownAndTheFlask(GameTestHelper helper) {
        vowedFight(helper, EnumSet.of(SultanVows.Vow.COAL, SultanVows.Vow.SEAL));
    }

    @GameTest(template = TEMPLATE)
    public static void quartzAndAshTouchOnlyTheInhaleAndTheStorm(GameTestHelper helper) {
        vowedFight(helper, EnumSet.of(SultanVows.Vow.QUARTZ, SultanVows.Vow.ASH));
    }

    private static void vowedFight(GameTestHelper helper, Set<SultanVows.Vow> vows) {
        BlockPos home = helper.absolutePos(new BlockPos(4, 1, 4));
        // Runs the fight through the chunk helper around home, as the solo test does.
        SmokelandsTestKit.withChunksAround(helper, home, () -> vowedFight(helper, home, vows));
    }

    /**
     * Same setup as the solo fight, plus vows, a witness player that records boss-bar lines, a
     * flask in the inventory and a live cinder storm. The player is added to the level for the
     * fight and removed in finally, where the storm is ticked until inactive so no later test
     * starts inside it.
     */
    private static void vowedFight(GameTestHelper helper, BlockPos home, Set<SultanVows.Vow> vows) {
        ServerLevel level = helper.getLevel();
        SultanOfSmoke sultan = helper.spawn(Sultans.SULTAN.get(), 4, 3, 4);
        sultan.setNoAi(true);
        sultan.settleAt(home);
        sultan.vow(vows);

        SmokelandsTestKit.Witness player = SmokelandsTestKit.witness(helper, 4.0, 1.0, 8.0);
        player.setItemInHand(InteractionHand.MAIN_HAND, EssenceBottleItem.of(NoteType.DEW.id(), 64));
        player.getInventory().add(new ItemStack(RitualRegistry.BOTTOMLESS_FLASK.get()));
        PlayerKaifData.setKaifValue(player, 100);

        CinderStorm storm = CinderStorm.of(level);
        level.addNewPlayer(player);
        Remains remains = null;
        try {
            // Before the fight, a flask cast burns the full 100 units under SEAL and 0 otherwise.
            helper.assertValueEqual(flaskCast(player).tobaccoUnits(), vows.contains(SultanVows.Vow.SEAL) ? CAST_UNITS : 0,
                "tobacco a flask cast burns in the arena of a Sultan with " + vows);

            Log log = fight(sultan, player, storm);
            remains = Remains.of(level, sultan, player);

            check(helper, log, sultan, player);
            checkVows(helper, log, sultan, player, remains, vows);
        } finally {
            level.removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
            while (storm.active()) {
                storm.tick(level);
            }
            if (remains != null) {
                remains.discard();
            }
            sultan.discard();
        }
    }

    private static void checkVows(GameTestHelper helper, Log log, SultanOfSmoke sultan, SmokelandsTestKit.Witness player,
                                  Remains remains, Set<SultanVows.Vow> vows) {
        // First inhale tick is the interval in ticks scaled by the quartz percentage, minus 1
        // because logging starts at tick 0. For 30 seconds at 50 percent: 30*20*50/100 = 300, so
        // tick 299. Integer division drops any remainder.
        int inhalePct = vows.contains(SultanVows.Vow.QUARTZ) ? SmokelandsConfig.VOW_INHALE_PCT.get() : 100;
        int inhale = SmokelandsConfig.INHALE_INTERVAL_SECONDS.get() * 20 * inhalePct / 100;
        helper.assertValueEqual(log.at(Move.INHALE_START).getFirst(), inhale - 1, "tick of the first inhale with " + vows);

        int windowPct = vows.contains(SultanVows.Vow.COAL) ? SmokelandsConfig.VOW_WINDOW_PCT.get() : 100;
        // Window length in ticks, e.g. 10 seconds at 100 percent gives 200. Each blast must come
        // exactly that many ticks after the latest burnout before it; reduce keeps the last
        // earlier burnout, and -1 stands in when none exists.
        int window = SmokelandsConfig.VULNERABLE_SECONDS.get() * 20 * windowPct / 100;
        for (int blast : log.at(Move.BLAST)) {
            int burnout = log.at(Move.BURNOUT).stream().filter(tick -> tick < blast).reduce((first, second) -> second).orElse(-1);
            helper.assertValueEqual(blast - burnout, window, "crown window with " + vows);
        }
        // The first argument of each burnout line must equal the window in whole seconds,
        // window/20 with integer division.
        List<Object> promised = player.bar("quasium.sultan.burnout").stream().map(args -> args[0]).toList();
        helper.assertTrue(!promised.isEmpty() && promised.stream().allMatch(seconds -> seconds.equals(window / 20)),
            "the burnout line promises the real window of " + (window / 20) + " s, said " + promised);

        // The storm stays active throughout exactly when the ash vow is taken.
        helper.assertTrue(vows.contains(SultanVows.Vow.ASH) == (log.calmTicks == 0),
            "only the ash vow holds the cinder storm through the fight, calm ticks " + log.calmTicks + " with " + vows);
        if (vows.contains(SultanVows.Vow.ASH)) {
            helper.assertFalse(weathered(player), "the held storm never ended mid-fight, yet it paid out storm_survived");
        }

        // taken counts vows; all decides red bar and title, and the bar name key ends in the vow
        // count.
        int taken = vows.size();
        boolean all = SultanVows.all(vows);
        helper.assertTrue(sultan.bossBar().getColor() == (all ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE),
            "the boss bar turns red only with four vows, " + sultan.bossBar().getColor() + " with " + vows);
        helper.assertTrue(sultan.bossBar().getName().getContents() instanceof TranslatableContents name
                && name.getKey().equals("quasium.sultan.vows." + taken),
            "the boss bar counts " + taken + " vows");

        // Dream quartz is the base reward plus a per-vow bonus; with four vows and bonus 2 that is
        // base plus 8.
        helper.assertValueEqual(count(remains, RitualRegistry.DREAM_QUARTZ.get()),
            SmokelandsConfig.REWARD_DREAM_QUARTZ.get() + taken * SmokelandsConfig.VOW_DREAM_QUARTZ.get(),
            "dream quartz with " + vows);
        helper.assertValueEqual(count(remains, SmokelandsItems.ASH_OF_TIME.get()), taken, "ash of time, one per vow");
        helper.assertTrue(Titles.SULTAN_OUTSMOKED.earnedBy(player) == all, "the title comes only with four vows, had " + vows);

        helper.assertValueEqual(flaskCast(player).tobaccoUnits(), 0, "the flask works once the Sultan is gone");
    }

    /**
     * False if the storm advancement is not registered, otherwise whether the player has completed
     * it.
     */
    private static boolean weathered(ServerPlayer player) {
        AdvancementHolder storm = player.server.getAdvancements().get(SmokelandsDimension.id("smokelands/storm"));
        return storm != null && player.getAdvancements().getOrStartProgress(storm).isDone();
    }

    /**
     * Sums stack sizes, not item entities, so one stack of three counts as three.
     */
    private static int count(Remains remains, Item item) {
        return remains.loot().stream()
            .map(ItemEntity::getItem)
            .filter(stack -> stack.is(item))
            .mapToInt(ItemStack::getCount)
            .sum();
    }

    /**
     * Posts a frost_breath cast carrying 100 tobacco units; post returns the same event, so
     * tobaccoUnits reflects what every handler left.
     */
    private static SmokeCastEvent flaskCast(ServerPlayer player) {
        ResourceLocation frost = ResourceLocation.fromNamespaceAndPath("quasium", "frost_breath");
        return NeoForge.EVENT_BUS.post(new SmokeCastEvent(player, frost, Spells.get(frost), null, false, CAST_UNITS, 0));
    }
}
