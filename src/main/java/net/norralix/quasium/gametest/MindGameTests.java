/*
 * Game tests for the mind systems, each driving a fake player through server-side calls and then
 * checking stored player data. They cover scanning for insight and writing a treatise at the
 * research table, overdose stages with phantoms and a coma that ends by itself, and once-a-night
 * ghost visits with the level deal. They also cover the dream table and its journal, flavor
 * tolerance cutting the kaif bonus, notes dropped by a studied mob, school discounts, and research
 * nodes that must be available. Some checks follow MindConfig values, while others hard-code
 * numbers such as insight 7 or dream weights 30 down to 10.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.data.PlayerTobaccoData;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteScanner;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.MindMath;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.Tolerance;
import net.norralix.quasium.mind.dream.DreamOutcome;
import net.norralix.quasium.mind.dream.Dreams;
import net.norralix.quasium.mind.ghost.GhostDeal;
import net.norralix.quasium.mind.ghost.GhostVisits;
import net.norralix.quasium.mind.overdose.KaifComa;
import net.norralix.quasium.mind.overdose.PhantomSpawner;
import net.norralix.quasium.mind.research.MindView;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.mind.research.ResearchRules;
import net.norralix.quasium.mind.table.ResearchTableBlockEntity;
import net.norralix.quasium.progression.ProgressionArticle;

/** Research, overdose, the ghost, the dream table, tolerance, mob notes and schools. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class MindGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * Ten distinct items; the first test expects each first scan to add exactly one insight, so
     * adding or repeating an item changes the expected 10.
     */
    private static final List<Item> SCANNED = List.of(Items.COAL, Items.SUGAR, Items.BONE,
            Items.SNOWBALL, Items.WHEAT, Items.REDSTONE, Items.STRING, Items.FEATHER,
            Items.CARROT, Items.POTATO);
    /**
     * Note ids put in the bowl; Spells.match must return null for them until the Fume node is
     * studied, and the fume id afterwards.
     */
    private static final List<String> FUME_FOCUS = List.of("ash", "ash", "nether");
    /** The plan's dream weights for kaif 70. */
    private static final int[] PLAN_DREAMS = { 30, 25, 20, 15, 10 };

    private MindGameTests() {
    }

    /**
     * Each call makes a fake player with a fresh random UUID, so two calls in one test, like
     * hunter and stranger, give separate players; it stands at the centre of block (4, 1, 4) of
     * the test area.
     */
    private static ServerPlayer player(GameTestHelper helper, String name) {
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), name));
        Vec3 pos = helper.absoluteVec(new Vec3(4.5, 1.0, 4.5));
        player.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
        return player;
    }

    /**
     * Builds ids in the quasium namespace, used here for spell ids and progression article keys.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }

    /** Ten first scans give ten insight; the table writes a treatise, which with two insight opens Fume. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void tenScansBecomeATreatiseAndTheFumeNode(GameTestHelper helper) {
        ServerPlayer player = player(helper, "researcher");
        PlayerKaifData.setKaifValue(player, 15);
        SCANNED.forEach(item -> NoteScanner.scanItem(player, new ItemStack(item),
                NoteScanner.Kind.ITEM));
        helper.assertTrue(PlayerMagicData.getInsight(player) == 10,
                "ten first scans should give ten insight, got "
                        + PlayerMagicData.getInsight(player));

        BlockPos at = new BlockPos(2, 1, 2);
        helper.setBlock(at, MindRegistry.RESEARCH_TABLE.get());
        // The block entity is read right after placing the table; slots 0 and 1 take paper and
        // ink, and slot 2 later holds the treatise.
        ResearchTableBlockEntity table = (ResearchTableBlockEntity) helper.getBlockEntity(at);
        table.getItems().setStackInSlot(0, new ItemStack(Items.PAPER));
        table.getItems().setStackInSlot(1, new ItemStack(Items.INK_SAC));
        // By the later insight check, a successful order costs one insight.
        helper.assertTrue(table.order(player), "the table should take one insight and start writing");

        // Waits the table's full writing time plus a five-tick margin before reading slot 2.
        helper.runAfterDelay(ResearchTableBlockEntity.writeTicks() + 5, () -> {
            ItemStack treatise = table.getItems().getStackInSlot(2);
            helper.assertTrue(treatise.is(MindRegistry.TREATISE.get()),
                    "the table should have written a treatise, got " + treatise);
            // The treatise goes into the inventory because Research.study takes it from there, as
            // the zero count checked below shows.
            player.getInventory().add(treatise.copy());

            ResourceLocation fume = id("fume");
            helper.assertTrue(Spells.match(FUME_FOCUS, Research.knownSpells(player)) == null,
                    "Fume must stay hidden before the research");
            helper.assertTrue(Research.study(player, "quasium:research_smoke_fume"),
                    "the tier one node should open for a treatise and two insight");
            helper.assertTrue(fume.equals(Spells.match(FUME_FOCUS, Research.knownSpells(player))),
                    "after the node the bowl should charge Fume");
            // Ten from the scans, minus one for the table order and two for the node, leaves 7.
            helper.assertTrue(PlayerMagicData.getInsight(player) == 7,
                    "ten insight minus one for the treatise and two for the node");
            helper.assertTrue(player.getInventory()
                    .countItem(MindRegistry.TREATISE.get()) == 0, "the node should take the treatise");
            helper.succeed();
        });
    }

    /** 80 g in the window brings the phantoms, 100 g drops into the coma. */
    @GameTest(template = TEMPLATE, timeoutTicks = 900)
    public static void eightyGramsBringPhantomsAndHundredAComa(GameTestHelper helper) {
        ServerPlayer player = player(helper, "overdoser");
        PlayerKaifData.setKaifValue(player, 40);

        // 20_000, and with the later 5_000 a total of 25_000, match the 80 g and 100 g of the test
        // description at 250 units per gram, the same factor the tolerance test applies to grams.
        PlayerOverdoseData.recordConsumption(player, 20_000);
        // The stage is checked right after tickCheck; the heavy dose must put the player at stage
        // 2.
        PlayerOverdoseData.tickCheck(player);
        helper.assertTrue(PlayerOverdoseData.stage(player) == 2,
                "80 g in the window is the heavy stage, got " + PlayerOverdoseData.stage(player));
        // A single spawner tick must already leave at least one phantom counted by haunting.
        PhantomSpawner.tick(player);
        helper.assertTrue(PhantomSpawner.haunting(player) >= 1,
                "at the heavy stage a smoke phantom must be a real server entity");

        // One-element array so the lambdas can record when the coma began; -1 means it has not
        // begun yet.
        long[] fellAt = { -1L };
        // The second dose comes 25 ticks later and brings the window total to 25_000.
        helper.runAfterDelay(25L, () -> {
            PlayerOverdoseData.recordConsumption(player, 5_000);
            PlayerOverdoseData.tickCheck(player);
            helper.assertTrue(KaifComa.inComa(player),
                    "100 g in the window must drop the player into a kaif coma");
            fellAt[0] = helper.getLevel().getGameTime();
        });

        // The coma must end by itself, after the configured length,
        // with the configured return point and food loss.
        long comaTicks = MindConfig.COMA_SECONDS.getAsInt() * 20L;
        // The test advances the coma itself every tick; as soon as a started coma is over, the
        // elapsed time must be at least comaTicks, so a coma that ends early fails on that tick.
        helper.onEachTick(() -> {
            KaifComa.tick(player);
            // While fellAt is still -1 this value means nothing, which is why the check below
            // first requires fellAt to be at least 0.
            long lasted = helper.getLevel().getGameTime() - fellAt[0];
            if (fellAt[0] >= 0L && !KaifComa.inComa(player)) {
                helper.assertTrue(lasted >= comaTicks,
                        "the coma should last " + comaTicks + " ticks, it ended after " + lasted);
            }
        });
        // succeedWhen retries these checks every tick until all pass or the test times out, so
        // success needs the coma to have both started and ended.
        helper.succeedWhen(() -> {
            helper.assertTrue(fellAt[0] >= 0L && !KaifComa.inComa(player),
                    "the coma should end by itself");
            helper.assertTrue(PlayerKaifData.getKaifValue(player)
                            == MindConfig.COMA_WAKE_KAIF.getAsInt(),
                    "kaif after the coma should be " + MindConfig.COMA_WAKE_KAIF.getAsInt()
                            + ", got " + PlayerKaifData.getKaifValue(player));
            // Expects the fake player to start at full food, 20, and to lose exactly the
            // configured amount.
            helper.assertTrue(player.getFoodData().getFoodLevel()
                            == 20 - MindConfig.COMA_FOOD_LOSS.getAsInt(),
                    "the coma should cost food");
        });
    }

    /** The ghost comes once per night, the deal takes levels and gives tolerance and kaif. */
    @GameTest(template = TEMPLATE, batch = "v08_night")
    public static void theGhostComesOncePerNightAndTakesLevels(GameTestHelper helper) {
        // The level's clock is saved so it can be put back once the ghost has come twice; the test
        // sits in the v08_night batch rather than the default one.
        long dayTime = helper.getLevel().getDayTime();
        // Lay a stone floor over the test area.
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
            }
        }
        // 18_000 is midnight in the day cycle.
        helper.getLevel().setDayTime(18_000L); // full night
        ServerPlayer player = player(helper, "night-owl");
        PlayerKaifData.setKaifValue(player, -60);
        player.giveExperienceLevels(10);
        helper.runAfterDelay(2L, () -> {
            // visit returns non-null when the ghost comes; a second call on the same night must
            // return null.
            helper.assertTrue(GhostVisits.visit(player) != null,
                    "at night with kaif -60 the ghost should come");
            helper.assertTrue(GhostVisits.visit(player) == null, "the ghost comes only once a night");

            helper.assertTrue(GhostDeal.answer(player, "levels"), "the deal for levels should go through");
            // From the 10 levels given above, the deal must leave 10 minus the configured price.
            helper.assertTrue(player.experienceLevel == 10 - MindConfig.GHOST_PRICE_LEVELS.getAsInt(),
                    "the deal should take the levels");
            int tolerance = MindConfig.GHOST_TOLERANCE.getAsInt();
            // Every flavor's tolerance must equal the ghost's configured amount, so the fresh
            // player is expected to start with none.
            helper.assertTrue(PlayerFlavorPreferenceData.FLAVORS.stream().allMatch(
                            flavor -> PlayerTobaccoData.tolerance(player, flavor) == tolerance),
                    "the deal should add tolerance to every flavor");
            helper.assertTrue(PlayerKaifData.getKaifValue(player)
                            == -60 + MindConfig.GHOST_KAIF_GAIN.getAsInt(),
                    "the deal should give kaif");

            // Back at -60, the ghost still does not come a second time tonight.
            PlayerKaifData.setKaifValue(player, -60);
            // With kaif back at -60, low kaif alone would allow a visit, so only the once-a-night
            // limit can keep the ghost away here.
            helper.assertTrue(GhostVisits.visit(player) == null,
                    "after the deal the ghost still waits for the next night");

            // Wait for a later night and check the ghost comes again.
            helper.getLevel().setDayTime(42_000L);
            helper.runAfterDelay(2L, () -> {
                helper.assertTrue(GhostVisits.visit(player) != null,
                        "the next night the ghost should come again");
                // Restores the day time saved at the start before succeeding.
                helper.getLevel().setDayTime(dayTime);
                helper.succeed();
            });
        });
    }

    /** 20 nights at kaif 70 bring 20 dreams from the table; kaif -60 gives a nightmare. */
    @GameTest(template = TEMPLATE)
    public static void twentyNightsAtSeventyAreDreams(GameTestHelper helper) {
        ServerPlayer player = player(helper, "dreamer");
        // Kaif is set back to 70 before every night, so each sleep starts from the same value
        // whatever the previous dream changed.
        for (int night = 0; night < 20; night++) {
            PlayerKaifData.setKaifValue(player, 70);
            helper.assertTrue(Dreams.sleep(player).isPresent(),
                    "a night at kaif 70 must bring a dream from the table");
        }
        helper.assertTrue(dreamCount(player) == 20,
                "the dream journal should hold 20 dreams, got " + dreamCount(player));

        // Resting twice adds only one dream to the journal.
        Dreams.rested(player);
        Dreams.rested(player);
        helper.assertTrue(dreamCount(player) == 21,
                "getting in and out of bed gives one dream, journal holds " + dreamCount(player));

        // A night at kaif -60 is the nightmare path, not a normal dream.
        PlayerKaifData.setKaifValue(player, -60);
        helper.assertTrue(Dreams.sleep(player).isEmpty(), "withdrawal brings no dream");
        // A nightmare is counted under its own nightmares key in the Dreams compound.
        helper.assertTrue(MindData.root(player).getCompound("Dreams").getInt("nightmares") == 1,
                "withdrawal brings a nightmare");
        helper.succeed();
    }

    /** Seeded nights at kaif 70 reproduce the plan table within ten percent. */
    @GameTest(template = TEMPLATE)
    public static void seededNightsAtSeventyFollowTheDreamTable(GameTestHelper helper) {
        ServerPlayer player = player(helper, "table-dreamer");
        PlayerKaifData.setKaifValue(player, 70);
        // The five weights add up to 100, one per DreamOutcome; counts and weights are both
        // indexed by ordinal below, so their orders must match.
        int[] weights = Dreams.weights(player);
        helper.assertTrue(Arrays.equals(weights, PLAN_DREAMS),
                "dream weights should be the plan table, got " + Arrays.toString(weights));

        // The fixed seed 808 makes the 10_000 rolls, and so the result, the same on every run.
        RandomSource random = RandomSource.create(808L);
        int nights = 10_000;
        int[] counts = new int[weights.length];
        for (int night = 0; night < nights; night++) {
            DreamOutcome outcome = Dreams.roll(player, random).orElse(null);
            helper.assertTrue(outcome != null, "a night at kaif 70 must bring a dream");
            counts[outcome.ordinal()]++;
        }
        for (DreamOutcome outcome : DreamOutcome.values()) {
            // For the first weight, 10_000 × 30 / 100 gives 3000 expected, and any count from 2700
            // to 3300 passes the ten percent band.
            double expected = (double) (nights * weights[outcome.ordinal()]) / MindMath.total(weights);
            int seen = counts[outcome.ordinal()];
            helper.assertTrue(Math.abs(seen - expected) <= expected * 0.10,
                    outcome.id() + " came " + seen + " times, the table says " + expected);
        }

        // One below the configured threshold must give an empty roll, which shows the threshold is
        // the cut-off.
        PlayerKaifData.setKaifValue(player, MindConfig.DREAM_KAIF.getAsInt() - 1);
        helper.assertTrue(Dreams.roll(player, random).isEmpty(), "below the dream threshold a night is dreamless");
        helper.succeed();
    }

    /**
     * Sums the journal counter for each DreamOutcome id in the Dreams compound; a missing key
     * reads as 0.
     */
    private static int dreamCount(ServerPlayer player) {
        CompoundTag journal = MindData.root(player).getCompound("Dreams");
        int dreams = 0;
        for (DreamOutcome outcome : DreamOutcome.values()) {
            dreams += journal.getInt(outcome.id());
        }
        return dreams;
    }

    /** Five sessions of one flavor bring the kaif bonus down by a tenth. */
    @GameTest(template = TEMPLATE)
    public static void fiveSessionsCutTheBonusByATenth(GameTestHelper helper) {
        ServerPlayer player = player(helper, "rotation");
        // Every flavor preference is zeroed and mint is set to 2, stored in the player's
        // persistent data.
        CompoundTag preferences = new CompoundTag();
        PlayerFlavorPreferenceData.FLAVORS.forEach(flavor -> preferences.putInt(flavor, 0));
        preferences.putInt("mint", 2);
        player.getPersistentData().put("QuasiumFlavorPreferences", preferences);
        // A bowl with a single mint group, so every session's tolerance goes to mint alone.
        ModDataComponents.HookahBowlContents bowl = new ModDataComponents.HookahBowlContents(
                List.of(new ModDataComponents.BowlTobaccoGroup("regular",
                        "mint", "regular", 0.0F, List.of())),
                Map.of(0, 0), Set.of(), false);

        double fresh = averageKaif(player, bowl);
        for (int session = 0; session < 5; session++) {
            // Each session passes the configured session size in grams, scaled by 250.
            Tolerance.smoked(player, bowl, MindConfig.TOLERANCE_SESSION_GRAMS.getAsInt() * 250);
        }
        // Five sessions at the configured rate; for example, at 2 per session mint must reach 10.
        helper.assertTrue(PlayerTobaccoData.tolerance(player, "mint")
                        == 5 * MindConfig.TOLERANCE_PER_SESSION.getAsInt(),
                "five sessions of mint should give tolerance "
                        + 5 * MindConfig.TOLERANCE_PER_SESSION.getAsInt());
        double tired = averageKaif(player, bowl);
        // The ratio of tired to fresh must fall between 0.88 and 0.92, a tenth below the fresh
        // bonus.
        helper.assertTrue(Math.abs(tired / fresh - 0.9) < 0.02,
                "five sessions should cut the bonus by a tenth, got " + tired / fresh);
        helper.succeed();
    }

    /**
     * Averages 4000 adjustKaif calls on the same bowl to smooth out variation between single
     * calls; the tolerance test compares the fresh and tired results through these averages.
     */
    private static double averageKaif(ServerPlayer player, ModDataComponents.HookahBowlContents bowl) {
        int runs = 4000;
        long sum = 0L;
        for (int run = 0; run < runs; run++) {
            sum += PlayerFlavorPreferenceData.adjustKaif(player, bowl, 2, true);
        }
        return (double) sum / runs;
    }

    /** A hunter who read the mob gets its notes from the kill. */
    @GameTest(template = TEMPLATE)
    public static void aStudiedMobDropsItsNotes(GameTestHelper helper) {
        ServerPlayer hunter = player(helper, "hunter");
        // Marks the zombie entity as scanned for the hunter only.
        PlayerMagicData.addScanned(hunter, "quasium:entity_zombie");
        helper.assertTrue(dropsAsh(helper, hunter),
                "a zombie read by the hunter should drop 2 ml of Ash");
        helper.assertFalse(dropsAsh(helper, player(helper, "stranger")),
                "a zombie nobody read drops no notes");
        helper.succeed();
    }

    /**
     * Spawns a zombie at (4, 2, 4), kills it with 1000 damage credited to the killer, and looks
     * within 3 blocks for an Ash bottle holding exactly 2.
     */
    private static boolean dropsAsh(GameTestHelper helper, ServerPlayer killer) {
        BlockPos at = new BlockPos(4, 2, 4);
        Zombie zombie = helper.spawn(EntityType.ZOMBIE, at);
        zombie.hurt(killer.damageSources().playerAttack(killer), 1000.0F);
        AABB around = new AABB(helper.absolutePos(at)).inflate(3.0);
        List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class, around);
        boolean ash = drops.stream().anyMatch(drop ->
                NoteType.ASH.id().equals(EssenceBottleItem.typeOf(drop.getItem()))
                        && EssenceBottleItem.amountOf(drop.getItem()) == 2);
        // Every drop found is discarded, so the second call at the same spot does not see the
        // first zombie's loot.
        drops.forEach(Entity::discard);
        return ash;
    }

    /** The tea school pays 20% less insight, hookah 20% less notes, a school is chosen once. */
    @GameTest(template = TEMPLATE)
    public static void schoolsDiscountDifferentThings(GameTestHelper helper) {
        // Both nodes are taken by quasium id from the loaded progression articles.
        ProgressionArticle pump = QuasiumMod.getProgressionArticleManager().getArticles()
                .get(id("research_notes_pump"));
        ProgressionArticle cannon = QuasiumMod.getProgressionArticleManager().getArticles()
                .get(id("research_smoke_cannon"));
        ServerPlayer tea = player(helper, "tea-drinker");
        ServerPlayer smoker = player(helper, "hookah-smoker");

        // Before any choice, this tier two node must ask the tea drinker for a school.
        helper.assertTrue(ResearchRules.needsSchool(pump.getResearch(), MindView.of(tea)),
                "the first tier two node asks for a school");
        Research.chooseSchool(tea, "tea");
        // The tea drinker's first pick must stay, which the next assertion checks.
        Research.chooseSchool(tea, "hookah"); // the second pick is ignored
        Research.chooseSchool(smoker, "hookah");
        helper.assertTrue(MindView.of(tea).tea(), "a school is chosen once and for all");

        ResearchRules.Cost teaCost = ResearchRules.cost(pump.getResearch(), MindView.of(tea));
        ResearchRules.Cost hookahCost = ResearchRules.cost(pump.getResearch(), MindView.of(smoker));
        // The expected numbers fit a base of 5 insight and 20 Dew: tea takes 20% off insight, 5 to
        // 4, and keeps 20 Dew; hookah keeps 5 insight and takes 20% off Dew, 20 to 16.
        helper.assertTrue(teaCost.insight() == 4 && teaCost.notes().get(NoteType.DEW) == 20,
                "tea pays 20% less insight: " + teaCost);
        helper.assertTrue(hookahCost.insight() == 5 && hookahCost.notes().get(NoteType.DEW) == 16,
                "hookah pays 20% less notes: " + hookahCost);

        // The tea school skips kaif conditions.
        boolean teaNeedsKaif = ResearchRules.requirements(cannon, MindView.of(tea), Research::title)
                .stream().anyMatch(requirement -> requirement.text().getContents()
                        instanceof TranslatableContents text
                        && text.getKey().equals("quasium.research.need.kaif"));
        helper.assertFalse(teaNeedsKaif, "the tea school skips kaif conditions");
        helper.succeed();
    }

    /** Nodes of other versions are registered and available. */
    @GameTest(template = TEMPLATE)
    public static void nodesOfOtherVersionsAreOpen(GameTestHelper helper) {
        // The recipe check always answers false, so each node must be available without any known
        // recipe; a missing article fails with the same hidden message.
        for (String node : List.of("research_mirror_hook", "research_smog_seal", "research_dreams_catcher")) {
            ProgressionArticle article = QuasiumMod.getProgressionArticleManager().getArticles().get(id(node));
            helper.assertTrue(article != null && ResearchRules.available(article.getResearch(), recipe -> false),
                    node + " is hidden");
        }
        helper.succeed();
    }
}
