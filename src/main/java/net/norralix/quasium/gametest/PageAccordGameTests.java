/*
 * Game tests for the mod's page magic. Each test spawns casters and targets in the "empty"
 * template and strikes them with pages built by PageTestKit.page. It then asserts effects, note
 * marks, accord journal entries, insight and health loss. Tests in the PVP batch share the static
 * pvpBefore field: allowPvp saves the server's pvp flag and turns pvp on, and restorePvp writes
 * the saved value back, so the two hooks must bracket that batch. The last test reads sounds.json
 * and both lang files from the classpath and checks every registered tone sound against them.
 */
package net.norralix.quasium.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.effect.AccordJournal;
import net.norralix.quasium.magic.page.effect.HeartRegistry;
import net.norralix.quasium.magic.page.effect.NoteMarks;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public class PageAccordGameTests {
    /**
     * With PrefixGameTestTemplate(false), the framework looks this template up by its bare name
     * instead of prefixing it with the class name.
     */
    private static final String TEMPLATE = "empty";
    private static final String PVP = "page_pvp";
    private static final String ASSETS = "/assets/quasium/";
    /**
     * Static, so the value saved by allowPvp is still there when restorePvp runs after the batch;
     * if restorePvp ran alone it would write the field's default, false.
     */
    private static boolean pvpBefore;

    /** На время пачки дуэльных тестов pvp включается, после неё прежнее значение возвращается. */
    @BeforeBatch(batch = PVP)
    public static void allowPvp(ServerLevel level) {
        // The flag must be read before setPvpAllowed(true), or restorePvp would only ever write
        // back true.
        pvpBefore = level.getServer().isPvpAllowed();
        level.getServer().setPvpAllowed(true);
    }

    @AfterBatch(batch = PVP)
    public static void restorePvp(ServerLevel level) {
        level.getServer().setPvpAllowed(pvpBefore);
    }

    /**
     * The husk has no AI and stands at the centre of relative block (4, 1, 4), so it stays in
     * place for every strike.
     */
    private static Husk husk(GameTestHelper helper) {
        return helper.spawnWithNoFreeWill(EntityType.HUSK, 4.5f, 1, 4.5f);
    }

    /**
     * A missing effect counts as 0 ticks, so the duration comparisons below never call getDuration
     * on null.
     */
    private static int ticksOf(MobEffectInstance effect) {
        return effect == null ? 0 : effect.getDuration();
    }

    // ---- аккорды глазами игры ----

    @GameTest(template = TEMPLATE)
    public static void frostAndSoakOnOnePageSoundRimeAndTheFirstTimeTeachIt(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
        Husk husk = husk(helper);
        // Insight is captured before any strike, so the asserts are relative: after the first rime
        // it is insight + 1, and after the repeat it must still be insight + 1.
        int insight = PlayerMagicData.getInsight(player);

        PageTestKit.strike(player, PageTestKit.page("cone", "frost", "soak"), husk);
        helper.assertTrue(husk.hasEffect(HeartRegistry.ROOTED), "rime should freeze the soaked husk");
        helper.assertTrue(AccordJournal.knows(player, "rime"), "the first rime goes into the journal");
        helper.assertValueEqual(PlayerMagicData.getInsight(player), insight + 1, "insight after a new accord");

        // The same page again sounds rime a second time, but the journal already knows it, so
        // insight must not grow.
        PageTestKit.strike(player, PageTestKit.page("cone", "frost", "soak"), husk);
        helper.assertValueEqual(PlayerMagicData.getInsight(player), insight + 1, "a known accord gives no more insight");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void aDewMarkFromOnePlayerAndFrostFromAnotherMakeRimeForTheSecond(GameTestHelper helper) {
        ServerPlayer friend = SmokecraftGameTests.caster(helper, 2, 1, 0);
        ServerPlayer player = SmokecraftGameTests.caster(helper, 6, 1, 0);
        Husk husk = husk(helper);

        // The friend's soak cloud alone leaves only the DEW mark; no accord forms from a single
        // note.
        PageTestKit.strike(friend, PageTestKit.page("cloud", "soak"), husk);
        helper.assertValueEqual(NoteMarks.live(husk), Set.of(NoteType.DEW), "marks after the soak");

        // Frost from a second player on a dew-marked husk completes rime; the accord is credited
        // only to the one who landed the closing note.
        PageTestKit.strike(player, PageTestKit.page("beam", "frost"), husk);
        helper.assertTrue(husk.hasEffect(HeartRegistry.ROOTED), "the second hit should sound rime");
        helper.assertTrue(AccordJournal.knows(player, "rime"), "the accord belongs to the one who closed it");
        helper.assertFalse(AccordJournal.knows(friend, "rime"), "the friend only left the mark");
        // Иней съел росу, но оставил своё.
        helper.assertValueEqual(NoteMarks.live(husk), Set.of(NoteType.MENTHOL),
                "rime eats the dew mark and frost leaves its own");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void theThirdHitOfOneNoteIsWeakerUntilAnAccordResetsIt(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
        // An iron golem has a large health pool, so six measured hits plus the soak still leave
        // health to subtract from.
        IronGolem golem = helper.spawnWithNoFreeWill(EntityType.IRON_GOLEM, 4.5f, 1, 4.5f);

        CompiledPage frost = PageTestKit.page("beam", "frost");
        // Expected loss per consecutive frost hit: the first two deal 2, then each drops by 0.3
        // (1.7, 1.4, 1.1), and the sixth deals 1.0.
        float[] expected = {2, 2, 1.7f, 1.4f, 1.1f, 1.0f};
        for (int hit = 0; hit < expected.length; hit++) {
            // hurt clears invulnerability frames first, so each strike in the same tick really
            // lands and its loss can be measured.
            float lost = hurt(golem, () -> PageTestKit.strike(player, frost, golem));
            // Health loss is a float, so it is compared within 0.01 rather than with equality.
            helper.assertTrue(Math.abs(lost - expected[hit]) < 0.01f,
                    "frost hit " + (hit + 1) + " took " + lost + ", expected " + expected[hit]);
        }

        // Роса поверх инея звучит аккордом, и после него иней снова бьёт в полную силу.
        PageTestKit.strike(player, PageTestKit.page("beam", "soak"), golem);
        // The soak strike before this was not measured, but hurt clears invulnerability again, so
        // this value is the frost damage alone; 2 means the repeat penalty was reset.
        float lost = hurt(golem, () -> PageTestKit.strike(player, frost, golem));
        helper.assertTrue(Math.abs(lost - 2) < 0.01f, "after rime frost is fresh again, took " + lost);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void aFoeBurnedToDeathUnderSmolderSetsItsNeighboursOnFire(GameTestHelper helper) {
        ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
        Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 4.5f, 1, 4.5f);
        Pig pig = helper.spawnWithNoFreeWill(EntityType.PIG, 5.5f, 1, 5.5f);
        // At 1 health the zombie dies from the heat and choke strike, and the pig one block away
        // diagonally must catch fire from smolder.
        zombie.setHealth(1);

        PageTestKit.strike(player, PageTestKit.page("beam", "heat", "choke"), zombie);
        helper.assertTrue(zombie.isDeadOrDying(), "the zombie should burn down");
        helper.assertTrue(pig.isOnFire(), "smolder should set the pig beside it on fire");
        helper.succeed();
    }

    /** Снимает неуязвимость после прошлого удара и возвращает, сколько здоровья отнял удар. */
    private static float hurt(IronGolem golem, Runnable hit) {
        // Minecraft ignores or reduces damage during a mob's invulnerability frames after a hit,
        // so without this reset back-to-back strikes would measure too little.
        golem.invulnerableTime = 0;
        float before = golem.getHealth();
        hit.run();
        // The result is health before minus health after; for example, 100 before and 98 after
        // gives 2.
        return before - golem.getHealth();
    }

    // ---- механика аккордов ----

    @GameTest(template = TEMPLATE, batch = PVP)
    public static void collapseGroundsElytraAndModFlightButNotCreative(GameTestHelper helper) {
        // The caster stands on the floor while the three targets start at y 4, in the air, so
        // flight state can be checked after the strikes.
        ServerPlayer player = PageTestKit.duelist(helper, "collapse-caster", 4.5, 1, 1.5);
        ServerPlayer glider = PageTestKit.duelist(helper, "collapse-glider", 4.5, 4, 4.5);
        ServerPlayer flier = PageTestKit.duelist(helper, "collapse-flier", 2.5, 4, 4.5);
        ServerPlayer builder = PageTestKit.duelist(helper, "collapse-builder", 6.5, 4, 4.5);
        // Each target flies differently: the glider with an elytra, the flier through the
        // abilities flag alone, and the builder in creative mode with the same flag set.
        glider.startFallFlying();
        flier.getAbilities().flying = true;
        builder.setGameMode(GameType.CREATIVE);
        builder.getAbilities().flying = true;

        CompiledPage collapse = PageTestKit.page("beam", "heaviness", "choke");
        PageTestKit.strike(player, collapse, glider);
        PageTestKit.strike(player, collapse, flier);
        PageTestKit.strike(player, collapse, builder);

        // Collapse must close the elytra and apply GROUNDED, clear non-creative flight, and leave
        // the creative player's flying flag set.
        helper.assertFalse(glider.isFallFlying(), "the elytra should close");
        helper.assertTrue(glider.hasEffect(PageRegistry.GROUNDED), "the glider should be grounded");
        helper.assertFalse(flier.getAbilities().flying, "mod flight should stop");
        helper.assertTrue(builder.getAbilities().flying, "creative flight is left alone");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, batch = PVP)
    public static void shacklesAndCalmLastHalfAsLongOnPlayers(GameTestHelper helper) {
        // A player and a mob take the same control page in the same tick, so their effect
        // durations can be compared directly.
        ServerPlayer player = PageTestKit.duelist(helper, "control-caster", 4.5, 1, 1.5);
        ServerPlayer rival = PageTestKit.duelist(helper, "control-rival", 2.5, 1, 4.5);
        Husk husk = helper.spawnWithNoFreeWill(EntityType.HUSK, 6.5f, 1, 4.5f);

        CompiledPage control = PageTestKit.page("beam", "shackles", "calm");
        PageTestKit.strike(player, control, husk);
        PageTestKit.strike(player, control, rival);

        // На игроке путы и покой длятся вдвое меньше, чем на мобе.
        helper.assertValueEqual(ticksOf(rival.getEffect(HeartRegistry.ROOTED)) * 2,
                ticksOf(husk.getEffect(HeartRegistry.ROOTED)), "shackles on a player against a mob");
        // Calm follows the same rule as shackles: the player's duration times two must equal the
        // mob's exactly.
        helper.assertValueEqual(ticksOf(rival.getEffect(HeartRegistry.CALMED)) * 2,
                ticksOf(husk.getEffect(HeartRegistry.CALMED)), "calm on a player against a mob");
        // Without this check, both durations being 0 would pass the two equality checks above.
        helper.assertTrue(ticksOf(husk.getEffect(HeartRegistry.ROOTED)) > 0, "the husk should be shackled");
        helper.succeed();
    }

    // ---- тональные звуки аккордов ----

    @GameTest(template = TEMPLATE)
    public static void everyAccordToneHasItsSoundFileAndSubtitlesInBothLanguages(GameTestHelper helper) {
        JsonObject sounds = asset("sounds.json");
        List<JsonObject> langs = List.of(asset("lang/ru_ru.json"), asset("lang/en_us.json"));
        // Each tone registered in HeartRegistry.SOUNDS is checked by the path of its id, which
        // must match both its sounds.json key and its ogg file name.
        for (DeferredHolder<SoundEvent, ? extends SoundEvent> tone : HeartRegistry.SOUNDS.getEntries()) {
            String name = tone.getId().getPath();
            JsonObject entry = sounds.getAsJsonObject(name);
            // assertTrue throws on failure, so the entry is known to be non-null with a subtitle
            // before it is read below.
            helper.assertTrue(entry != null && entry.has("subtitle"), name + " has no sounds.json entry with a subtitle");
            // The ogg is looked up as a classpath resource under assets/quasium/sounds, named
            // exactly after the sound id path.
            helper.assertTrue(QuasiumMod.class.getResource(ASSETS + "sounds/" + name + ".ogg") != null, name + " has no ogg");
            String subtitle = entry.get("subtitle").getAsString();
            for (JsonObject lang : langs) {
                // The subtitle value is a translation key, and both the Russian and English lang
                // files must define it.
                helper.assertTrue(lang.has(subtitle), "a language misses " + subtitle);
            }
        }
        helper.succeed();
    }

    /**
     * A missing resource or a read error becomes a GameTestAssertException, so the test fails with
     * a message; try-with-resources closes the stream, and a non-object JSON root fails in
     * getAsJsonObject.
     */
    private static JsonObject asset(String path) {
        try (InputStream file = QuasiumMod.class.getResourceAsStream(ASSETS + path)) {
            if (file == null) throw new GameTestAssertException("no " + ASSETS + path);
            return JsonParser.parseReader(new InputStreamReader(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new GameTestAssertException("cannot read " + path + ": " + e.getMessage());
        }
    }
}
