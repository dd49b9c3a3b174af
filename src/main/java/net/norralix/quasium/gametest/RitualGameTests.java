/*
 * Game tests for the brazier ritual: each test builds a platform, note jars, pedestals and fake
 * participants through RitualTestKit, tries RitualStart.ignite, drives or waits out the run, then
 * checks the brazier, the world and the run's own numbers. Most tests drive ticks synchronously
 * with kit.runFor or kit.beat and finish within a 40-tick timeout. The two tests that need real
 * world ticks for bellows or a pipe entity defer their checks with runAfterDelay under a 200-tick
 * timeout. Every test calls kit.leave before succeeding so participants and run state are torn
 * down.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.api.RitualCompleteEvent;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.ecology.DymnikEntity;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualMath;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualPedestalBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualRun;
import net.norralix.quasium.ritual.brazier.RitualStart;

/**
 * Обряды у очага на game-test'ах: брошенный обряд рвётся и роняет всё,
 * группа из трёх получает бонус, меха через трубы качают очаг, запуск ждёт
 * платформу, ноты и кайф, законченный обряд постит {@link RitualCompleteEvent},
 * четвёртый круг требует Нирваны, трубка в руке не тратит воздух и не двигает
 * прогресс, банки чужих нот не добавляют давления.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class RitualGameTests {

    /**
     * Every test uses the same template, so all coordinates below are relative to that empty
     * structure.
     */
    private static final String TEMPLATE = "empty";

    /**
     * Ticks per game second, used only to turn tick counts into seconds in failure messages.
     */
    private static final int SECOND = 20;

    /**
     * The class only holds static test methods and is never instantiated.
     */
    private RitualGameTests() {}

    /**
     * Брошенный обряд: без вдохов прогресс обрывается, катализатор и предметы
     * с постаментов падают на землю, вытянутые ноты частично возвращаются
     * в банки, наружу выходит дымник.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 40)
    public static void aRitualNobodyBeatsBreaksAndDropsEveryItem(GameTestHelper helper) {
        // Jars sit at two corners and pedestals on two opposite edges, so each drop can be checked
        // near its own position.
        RitualTestKit kit = new RitualTestKit(helper);
        var menthol = kit.jar(1, 1, NoteType.MENTHOL, 32);
        var dew = kit.jar(7, 1, NoteType.DEW, 32);
        var quartz = kit.pedestal(4, 1, new ItemStack(RitualRegistry.DREAM_QUARTZ.get()));
        var membrane = kit.pedestal(4, 7, new ItemStack(Items.PHANTOM_MEMBRANE));
        var brazier = kit.brazier(new ItemStack(Items.AMETHYST_BLOCK));
        var smoker = kit.participant(4.5, 6.5, 0);
        // The first ignite must fail until the research node is added, which checks the research
        // gate before the failure path.
        helper.assertFalse(RitualStart.ignite(helper.getLevel(), brazier, smoker),
                "the dream catcher ritual started before its research node");
        MindData.add(smoker, "Research", "quasium:research_dreams_catcher");
        helper.assertTrue(RitualStart.ignite(helper.getLevel(), brazier, smoker),
                "the dream catcher ritual did not start on a clear head");
        // The run is kept here because brazier.run() is null once the ritual breaks, and its
        // progress and drawn notes are read after that.
        var run = brazier.run();
        // The second argument is 0.1 here against 1.0 in the completion test; the returned tick
        // count is the time the run lasted, checked against three minutes below.
        int ticks = kit.runFor(72_000, 0.1F);
        kit.leave();

        // Both conditions are needed: a null run alone could also mean the ritual finished.
        helper.assertTrue(brazier.run() == null && run.progress() < 1.0F,
                "a ritual with no beat should break, progress " + run.progress());
        helper.assertTrue(brazier.catalyst().isEmpty()
                && quartz.item().isEmpty() && membrane.item().isEmpty(),
                "items stayed on their places");
        // Each item is looked for within 3 blocks of where it sat: the catalyst at the brazier,
        // the quartz and membrane at their pedestals.
        helper.assertItemEntityPresent(Items.AMETHYST_BLOCK, RitualTestKit.BRAZIER, 3.0);
        helper.assertItemEntityPresent(RitualRegistry.DREAM_QUARTZ.get(), new BlockPos(4, 1, 1), 3.0);
        helper.assertItemEntityPresent(Items.PHANTOM_MEMBRANE, new BlockPos(4, 1, 7), 3.0);
        // Провал наступает за минуты, а не за весь запас тиков
        helper.assertTrue(ticks < 3600,
                "a ritual nobody beats should break within minutes, it took " + ticks / SECOND + " s");
        // В банку возвращается процент от того, что обряд реально вытянул
        int pct = RitualConfig.FAIL_NOTE_RETURN_PCT.getAsInt();
        // For each note the expected jar amount is start minus drawn plus the refunded share, with
        // integer division: drawn 10 at 50 percent gives 32 - 10 + 5 = 27, and drawn 3 at 50
        // percent refunds only 1.
        Map.of(NoteType.MENTHOL, menthol, NoteType.DEW, dew).forEach((note, jar) -> {
            int taken = run.drawn().getOrDefault(note, 0);
            // A zero draw would make the formula trivially true, so it is rejected first.
            helper.assertTrue(taken > 0, "the ritual drew no " + note + " before it broke");
            helper.assertValueEqual(jar.amount(), 32 - taken + taken * pct / 100,
                    note + " back in its jar");
        });

        // The dymnik is searched for in a box grown 4 blocks around the brazier.
        AABB zone = new AABB(helper.absolutePos(RitualTestKit.BRAZIER)).inflate(4.0);
        helper.assertFalse(helper.getLevel().getEntitiesOfClass(DymnikEntity.class, zone).isEmpty(),
                "a broken ritual lets a dymnik out");
        helper.succeed();
    }

    /**
     * Трое на ритме: дрейф падает до групповой величины, а в чате приходит
     * сообщение о группе. Один игрок на ритме бонуса не получает.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 40)
    public static void threePlayersOnTheBeatGiveTheGroupBonus(GameTestHelper helper) {
        // The coal recipe uses ember and ash; all three participants stand on one row with the
        // same 40.
        RitualTestKit kit = new RitualTestKit(helper);
        kit.jar(1, 1, NoteType.EMBER, 64);
        kit.jar(7, 1, NoteType.ASH, 16);
        var brazier = kit.brazier(new ItemStack(Items.COAL_BLOCK));
        var first = kit.participant(3.5, 6.5, 40);
        var second = kit.participant(4.5, 6.5, 40);
        var third = kit.participant(5.5, 6.5, 40);
        helper.assertTrue(RitualStart.ignite(helper.getLevel(), brazier, first), "the ritual did not start");
        var run = brazier.run();

        // Drift and the group flag are sampled after one player's beat and before the others join,
        // so the single-player baseline is not overwritten.
        kit.beat(60, 0.0, first);
        float alone = run.drift();
        boolean groupAlone = run.group();

        // The same beat length is repeated with all three players so only the number of players
        // differs between the two samples.
        kit.beat(60, 0.0, first, second, third);
        float together = run.drift();
        kit.leave();

        var weights = RitualMath.Weights.current();
        // The expected value is recomputed from the recipe base with the current weights and the
        // same 40 each participant was created with; the 0.01 tolerance absorbs float rounding.
        float expected = RitualMath.drift(run.recipe().base(), 40.0F, true, false, weights);

        helper.assertFalse(groupAlone, "one player on the beat must not get the group bonus");
        // The group flag and exactly three puffers must both hold, so a group formed from fewer
        // players fails.
        helper.assertTrue(run.group() && run.puffers().size() == 3, "three players on the beat did not form a group");
        helper.assertTrue(together < alone && Math.abs(together - expected) < 0.01F,
                "the group should lower the drift to " + expected + ", got " + alone + " -> " + together);

        // Сообщение о группе несёт число участников и размер бонуса
        Object[] notice = kit.chat().stream()
                .map(Component::getContents)
                .filter(TranslatableContents.class::isInstance)
                .map(TranslatableContents.class::cast)
                .filter(text -> text.getKey().equals("quasium.ritual.group"))
                .map(TranslatableContents::getArgs)
                .findFirst().orElse(null);
        // The expected arguments are the boxed participant count and the configured bonus;
        // Arrays.equals returns false when no group message was found and notice is null.
        Object[] notified = new Object[] { 3, RitualConfig.GROUP_BONUS.getAsInt() };
        helper.assertTrue(java.util.Arrays.equals(notice, notified),
                "the group notice should read " + java.util.Arrays.toString(notified)
                        + ", got " + java.util.Arrays.toString(notice));
        helper.succeed();
    }

    /** Дующие меха через медные трубы дают очагу тягу и двигают обряд */
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void bellowsFeedTheBrazierThroughPipes(GameTestHelper helper) {
        // No participant beats in this test, so any progress has to come from the bellows draft.
        RitualTestKit kit = new RitualTestKit(helper);
        kit.jar(1, 1, NoteType.EMBER, 64);
        kit.jar(7, 1, NoteType.ASH, 16);
        var brazier = kit.brazier(new ItemStack(Items.COAL_BLOCK));
        var smoker = kit.participant(4.5, 6.5, 40);
        // Three copper pipes are placed along x at y 2, z 4, and pipe() shapes each one against
        // the blocks already there at placement time.
        for (int x = 5; x <= 7; x++) pipe(helper, new BlockPos(x, 2, 4));
        helper.setBlock(new BlockPos(8, 2, 4), DraftBlocks.BELLOWS.get());
        // The redstone block sits directly above the bellows and powers them.
        helper.setBlock(new BlockPos(8, 3, 4), Blocks.REDSTONE_BLOCK);
        helper.assertTrue(RitualStart.ignite(helper.getLevel(), brazier, smoker), "the ritual did not start");

        // Checks wait 80 ticks (4 s) of real world ticks so the bellows and pipes can deliver
        // draft; the 200-tick timeout leaves room for that.
        helper.runAfterDelay(80L, () -> {
            var run = brazier.run();
            kit.leave();
            // The null check comes first so a missing run fails with a message instead of an
            // exception in the next condition.
            helper.assertTrue(run != null && run.draftRate() > 0.0F, "the brazier got no draft from the bellows");
            helper.assertTrue(run.progress() > 0.0F, "network draft did not move the ritual");
            helper.succeed();
        });
    }

    /**
     * Запуск ждёт целой платформы, нужных нот и достаточного кайфа.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 40)
    public static void ritualWaitsForPlatformNotesAndKaif(GameTestHelper helper) {
        // The participant starts with 10 while the coal recipe needs 40, so only the last fix lets
        // the ritual start.
        RitualTestKit kit = new RitualTestKit(helper);
        var brazier = kit.brazier(new ItemStack(Items.COAL_BLOCK));
        var player = kit.participant(4.5, 6.5, 10);

        // Кольцо разорвано — структура не собрана, запуска нет
        helper.setBlock(new BlockPos(3, 1, 3), Blocks.STONE);
        // Each failing ignite changes one condition at a time: the ring is broken here, restored,
        // then notes and kaif are added in turn, so each refusal is tied to one cause.
        helper.assertFalse(RitualStart.ignite(helper.getLevel(), brazier, player),
                "started on a broken platform");
        helper.setBlock(new BlockPos(3, 1, 3), ModBlocks.QUASIUM_BLOCK.get());

        // Нот нет — запуска нет
        helper.assertFalse(RitualStart.ignite(helper.getLevel(), brazier, player),
                "started without notes");

        kit.jar(1, 1, NoteType.EMBER, 64);
        kit.jar(7, 1, NoteType.ASH, 16);
        // Ноты есть, но кайфа меньше, чем нужно углю
        helper.assertFalse(RitualStart.ignite(helper.getLevel(), brazier, player),
                "started with kaif 10, the coal needs 40");
        // Raising the participant's value to 40 is the last missing condition.
        PlayerKaifData.setKaifValue(player, 40);

        helper.assertTrue(RitualStart.ignite(helper.getLevel(), brazier, player),
                "did not start when everything is ready");
        kit.leave();
        helper.succeed();
    }

    /**
     * Законченный обряд постит {@link RitualCompleteEvent} с id, центром
     * и участниками, а награда выпадает из очага.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 40)
    public static void finishedRitualPostsTheCompleteEvent(GameTestHelper helper) {
        // Three jars stock menthol, ash and ember for the dream quartz recipe with an amethyst
        // shard as catalyst.
        RitualTestKit kit = new RitualTestKit(helper);
        kit.jar(1, 1, NoteType.MENTHOL, 16);
        kit.jar(7, 1, NoteType.ASH, 16);
        kit.jar(1, 7, NoteType.EMBER, 8);
        var brazier = kit.brazier(new ItemStack(Items.AMETHYST_SHARD));
        var smoker = kit.participant(4.5, 6.5, 0);

        // The listener collects every RitualCompleteEvent posted on the global bus while it is
        // registered.
        List<RitualCompleteEvent> caught = new ArrayList<>();
        java.util.function.Consumer<RitualCompleteEvent> listener = caught::add;
        // It is registered before ignite so an event posted at any point of the run is caught.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RitualCompleteEvent.class, listener);

        helper.assertTrue(RitualStart.ignite(helper.getLevel(), brazier, smoker),
                "the dream quartz ritual did not start");
        kit.runFor(72_000, 1.0F);
        // The listener is removed as soon as the run ends so it does not collect events from other
        // tests sharing the bus.
        NeoForge.EVENT_BUS.unregister(listener);
        kit.leave();

        // Exactly one event is required, so a duplicate post fails as well as a missing one.
        helper.assertValueEqual(caught.size(), 1, "complete events");
        var event = caught.get(0);
        helper.assertValueEqual(event.ritualId(),
                ResourceLocation.fromNamespaceAndPath("quasium", "dream_quartz"), "ritual id");
        // The event's center must equal the brazier's absolute position, not its position relative
        // to the template.
        helper.assertValueEqual(event.center(), helper.absolutePos(RitualTestKit.BRAZIER), "ritual center");
        helper.assertTrue(event.participants().contains(smoker), "the smoker is not among the participants");
        // Награда — кварц, выкинутый из очага
        AABB zone = new AABB(helper.absolutePos(RitualTestKit.BRAZIER)).inflate(1.5);
        int spilled = helper.getLevel().getEntitiesOfClass(ItemEntity.class, zone,
                        item -> item.getItem().is(RitualRegistry.DREAM_QUARTZ.get())).stream()
                .mapToInt(item -> item.getItem().getCount()).sum();
        helper.assertTrue(brazier.catalyst().isEmpty() && spilled == 2,
                "two dream quartz should pop out of the brazier, popped " + spilled
                        + ", left inside " + brazier.catalyst());
        helper.succeed();
    }

    /**
     * Четвёртый круг зажигается, только когда кто-то из участников в Нирване.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 40)
    public static void fourthTierLightsOnlyWithSomeoneInNirvana(GameTestHelper helper) {
        RitualTestKit kit = new RitualTestKit(helper);
        // A diamond catalyst with dew and menthol jars gives the bottomless flask recipe checked
        // below.
        kit.jar(1, 1, NoteType.DEW, 64);
        kit.jar(7, 1, NoteType.MENTHOL, 32);
        var brazier = kit.brazier(new ItemStack(Items.DIAMOND));
        var smoker = kit.participant(4.5, 6.5, 60);

        // Вне зоны — не начинается
        helper.assertFalse(RitualStart.ignite(helper.getLevel(), brazier, smoker),
                "the bottomless flask lit outside Nirvana");

        // Offering a zone to the smoker at the current game time is what the second ignite depends
        // on; the first ignite above runs without it.
        PlayerZones.offer(smoker, 3, 3, "mint", 0xFFFFFF, helper.getLevel().getGameTime());
        helper.assertTrue(RitualStart.ignite(helper.getLevel(), brazier, smoker),
                "the bottomless flask did not light in Nirvana");
        // This confirms the recipe itself carries the Nirvana flag, so the refusal above came from
        // that flag.
        helper.assertTrue(brazier.run().recipe().needsNirvana(), "the bottomless flask is not a Nirvana ritual");

        // The zone state is dropped by the smoker's UUID so it cannot leak into other tests.
        PlayerZones.forget(smoker.getUUID());
        kit.leave();
        helper.succeed();
    }

    /**
     * Трубка в руке у горящего очага: тянуть можно, воздух не тратится,
     * прогресс не растёт, но игрок всё равно бьётся в ритм очага.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void aHeldPipeAtTheBrazierCostsNoAirAndGivesNoProgress(GameTestHelper helper) {
        // The smoker stands at z 5.5, closer to the brazier than in the other tests, and holds a
        // hookah pipe in the main hand.
        RitualTestKit kit = new RitualTestKit(helper);
        kit.jar(1, 1, NoteType.EMBER, 64);
        kit.jar(7, 1, NoteType.ASH, 16);
        var brazier = kit.brazier(new ItemStack(Items.COAL_BLOCK));
        var smoker = kit.participant(4.5, 5.5, 40);
        smoker.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new ItemStack(net.norralix.quasium.item.ModItems.HOOKAH_PIPE.get()));

        helper.assertTrue(RitualStart.ignite(helper.getLevel(), brazier, smoker), "the ritual did not start");
        // The connection entity is tied to the smoker's UUID and the brazier's absolute position,
        // then added to the world before puffing starts.
        var pipe = new HookahConnectionEntity(helper.getLevel(), smoker.getUUID(),
                helper.absolutePos(RitualTestKit.BRAZIER));
        helper.getLevel().addFreshEntity(pipe);
        pipe.startPuffing(brazier);
        // Air is sampled right after puffing starts, so any later change comes from the 60 ticks
        // of pulling.
        int air = smoker.getAirSupply();
        // After 60 ticks (3 s) the state is read into locals before the pipe is discarded and the
        // kit torn down, and the assertions run after cleanup so a failure still removes the
        // entity.
        helper.runAfterDelay(60L, () -> {
            var run = brazier.run();
            boolean stillPuffing = pipe.isPuffing();
            boolean beating = brazier.beatsWith(smoker);
            pipe.discard();
            kit.leave();
            // The null check guards the progress read two lines below, which would otherwise
            // throw.
            helper.assertTrue(run != null && stillPuffing, "holding the pipe at a burning brazier should keep pulling");
            helper.assertValueEqual(smoker.getAirSupply(), air, "air after three seconds of pulling at the brazier");
            helper.assertTrue(run.progress() == 0.0F, "a held pipe is no beat, progress " + run.progress());
            // Подключённый трубкой игрок всё равно бьётся в ритм очага
            helper.assertTrue(beating, "a player piped to the brazier should beat into it");
            helper.succeed();
        });
    }

    /**
     * Банки других нот рядом с очагом не добавляют давления на дрейф.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 40)
    public static void unusedJarsNearTheBrazierAddNoPressure(GameTestHelper helper) {
        // The recipe's own jars sit at the two near corners; the far corners are left free for the
        // stray jars added later.
        RitualTestKit kit = new RitualTestKit(helper);
        kit.jar(1, 1, NoteType.EMBER, 64);
        kit.jar(7, 1, NoteType.ASH, 16);
        var brazier = kit.brazier(new ItemStack(Items.COAL_BLOCK));
        var smoker = kit.participant(4.5, 6.5, 40);

        helper.assertTrue(RitualStart.ignite(helper.getLevel(), brazier, smoker), "the ritual did not start");
        // Drift is sampled after 20 driven ticks with only the recipe's jars present.
        kit.runFor(20, 1.0F);
        float clean = brazier.run().drift();

        // Банки нот, которые этому обряду не нужны
        kit.jar(1, 7, NoteType.DEW, 10);
        kit.jar(7, 7, NoteType.NECTAR, 10);
        // Another 20 ticks with the same beat, so the added jars are the only difference between
        // the two samples.
        kit.runFor(20, 1.0F);
        float stray = brazier.run().drift();
        kit.leave();

        // The drift may move by less than 0.01 between the two samples.
        helper.assertTrue(Math.abs(stray - clean) < 0.01F,
                "jars of other notes should not add pressure, got " + clean + " -> " + stray);
        helper.succeed();
    }

    /**
     * Places a copper pipe whose block state is worked out from the level at the absolute
     * position, so it links to neighbours already placed.
     */
    private static void pipe(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, DraftBlocks.COPPER_PIPE.get().connectedState(helper.getLevel(),
                helper.absolutePos(pos)));
    }
}
