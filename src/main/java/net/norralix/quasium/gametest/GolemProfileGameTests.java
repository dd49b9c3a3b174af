/*
 * Game tests that drive golem binding and the golem journal in a live test level. Each test lays
 * out its own room on the empty template, spawns clay or calloud golems, and places mark blocks.
 * It then checks what GolemBindings.set returns, what the mark's block entity records, and what
 * GolemProfile lists as nearby or bound. Profile spots hold absolute positions, so expected
 * positions are converted with absolutePos and listed spots are filtered to this test's bounds.
 * The journal tests match entries by translation key and check newest-first order, the
 * twenty-entry cap and the repeat counter, including across a save and reload.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.CalloudGolemEntity;
import net.norralix.quasium.golem.CalloudGolems;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemBindings;
import net.norralix.quasium.golem.GolemJournal;
import net.norralix.quasium.golem.GolemProfile;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.SmokeMarkBlockEntity;
import net.norralix.quasium.screen.GolemMenu;

/** The binding screen's protocol: what the profile lists and what binding it alters. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemProfileGameTests {
    /**
     * Name of the structure template every test here uses; with PrefixGameTestTemplate(false) it
     * is used as given, without a class-name prefix.
     */
    private static final String TEMPLATE = "empty";

    private GolemProfileGameTests() {}

    private static ServerPlayer player(GameTestHelper helper, String name) {
        // A fresh random UUID per call gives each name its own game profile, so the owner and the
        // stranger are separate fake players.
        return FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), name));
    }

    private static ClayGolemEntity clay(GameTestHelper helper, int x, int z) {
        // Golems stand at relative y 1, one above the floor, and spawn turns the relative x and z
        // into a position inside this test's room.
        return helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(x, 1, z));
    }

    /** The positions of the given spots, keeping only those inside the test room. */
    private static List<BlockPos> positions(GameTestHelper helper, List<GolemProfile.Spot> spots) {
        // The bounds check uses each block's centre, so a spot outside this room is dropped and
        // the result can be compared with an exact list.
        return spots.stream()
            .map(GolemProfile.Spot::pos)
            .filter(pos -> helper.getBounds().contains(Vec3.atCenterOf(pos)))
            .toList();
    }

    private static List<GolemJournal.Entry> logged(ClayGolemEntity golem, String event) {
        // Entries are matched by full translation key, so the event "harvested" matches only
        // quasium.golem.log.harvested.
        return golem.journal().entries().stream()
            .filter(entry -> entry.key().equals("quasium.golem.log." + event))
            .toList();
    }

    /**
     * The binding screen's listings and the binding itself: the screen offers the mark the owner's golem could
     * bind, binding moves it to the bound list, and unbinding releases it again.
     */
    @GameTest(template = TEMPLATE)
    public static void screenBindsAndUnbindsAMark(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        ClayGolemEntity golem = clay(helper, 2, 2);

        BlockPos field = new BlockPos(6, 1, 6);
        helper.setBlock(field, MarkBlocks.HARVEST_MARK.get());
        // The mark is placed by relative position, but bindings and profile spots use absolute
        // positions, hence the conversion.
        BlockPos mark = helper.absolutePos(field);

        ServerPlayer owner = player(helper, "golem-owner");
        // The golem is claimed before the menu is built, so the profile is computed for an owned
        // golem.
        golem.claim(owner);
        GolemMenu menu = new GolemMenu(1, owner.getInventory(), golem);
        menu.broadcastChanges();

        helper.assertTrue(positions(helper, menu.profile().nearby()).equals(List.of(mark))
                && menu.profile().bound().isEmpty(),
            "the screen offers the free mark for binding, got " + menu.profile());

        // set returns whether the binding changed; the repeated bind below shows that a no-op
        // returns false.
        helper.assertTrue(GolemBindings.set(owner, golem, mark, true), "the owner binds his golem from the screen");
        // The harvest mark's block entity is a SmokeMarkBlockEntity, which holds the bound golem
        // UUIDs and the owner.
        SmokeMarkBlockEntity entity = (SmokeMarkBlockEntity) helper.getBlockEntity(field);
        helper.assertTrue(entity.golems().contains(golem.getUUID()) && entity.isOwnedBy(owner),
            "the mark is bound and remembers its owner");

        // The profile is refreshed and broadcast after binding, before the lists are checked
        // again.
        menu.resendProfile();
        menu.broadcastChanges();
        helper.assertTrue(positions(helper, menu.profile().bound()).equals(List.of(mark))
                && positions(helper, menu.profile().nearby()).isEmpty(),
            "after binding the mark moves to the bound list, got " + menu.profile());

        helper.assertFalse(GolemBindings.set(owner, golem, mark, true), "binding a bound mark again changes nothing");

        // Unbinding reports a change and leaves the mark with no golems, since this golem was the
        // only one bound to it.
        helper.assertTrue(GolemBindings.set(owner, golem, mark, false) && entity.golems().isEmpty(),
            "the owner unbinds from the screen");
        helper.succeed();
    }

    /**
     * The screen may only relay what the staff manages: a stranger cannot bind someone else's golem, a calloud
     * golem (which has no field use) cannot bind a harvest mark, and the owner cannot bind or unbind what is
     * not his to manage. The listings agree.
     */
    @GameTest(template = TEMPLATE)
    public static void screenRefusesWhatTheStaffRefuses(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        ClayGolemEntity golem = clay(helper, 2, 2);
        ClayGolemEntity strangersGolem = clay(helper, 6, 2);
        // The calloud golem also belongs to the owner, so its refusal comes from its type, not
        // from ownership.
        CalloudGolemEntity calloud = helper.spawn(CalloudGolems.CALLOUD_GOLEM.get(), new BlockPos(2, 1, 6));

        helper.setBlock(new BlockPos(4, 1, 4), MarkBlocks.HARVEST_MARK.get());
        helper.setBlock(new BlockPos(6, 1, 6), MarkBlocks.HARVEST_MARK.get());
        BlockPos free = helper.absolutePos(new BlockPos(4, 1, 4));
        BlockPos taken = helper.absolutePos(new BlockPos(6, 1, 6));

        ServerPlayer owner = player(helper, "golem-owner");
        ServerPlayer stranger = player(helper, "stranger");
        golem.claim(owner);
        calloud.claim(owner);
        strangersGolem.claim(stranger);

        // These refused attempts target the free mark before anything is bound; the free-mark
        // check further down confirms that none of them changed it.
        helper.assertFalse(GolemBindings.set(stranger, golem, free, true), "a stranger cannot bind someone else's golem");
        helper.assertFalse(GolemBindings.set(owner, calloud, free, true), "a calloud golem has no use for a harvest mark");

        // After this bind the taken mark belongs to the stranger, and the next two refusals rely
        // on that.
        helper.assertTrue(GolemBindings.set(stranger, strangersGolem, taken, true), "the stranger binds his own golem to a free mark");
        helper.assertFalse(GolemBindings.set(owner, golem, taken, true), "the stranger's mark is not the owner's to bind");
        helper.assertFalse(GolemBindings.set(owner, strangersGolem, taken, false), "the owner cannot unbind the stranger's golem");

        SmokeMarkBlockEntity freeMark = (SmokeMarkBlockEntity) helper.getBlockEntity(new BlockPos(4, 1, 4));
        helper.assertTrue(freeMark.golems().isEmpty(), "every refused bind left the free mark alone");

        // The listing is built directly with GolemProfile.of instead of through a menu; only the
        // free mark should appear, because the taken one is the stranger's.
        List<BlockPos> offered = positions(helper, GolemProfile.of(0, golem, owner).nearby());
        helper.assertTrue(offered.equals(List.of(free)), "the screen offers only marks the owner may use, got " + offered);
        helper.assertTrue(positions(helper, GolemProfile.of(0, calloud, owner).nearby()).isEmpty(),
            "and only of types the golem works with");
        helper.succeed();
    }

    /**
     * The journal records the golem's rounds: the number harvested and the mark it came from in the harvest
     * entry, and a delivery entry — and a golem with a bound field never writes the waiting entry.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 1200)
    public static void harvestAndDeliveryGoToTheJournal(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        GolemTestKit.ripeWheat(helper);

        BlockPos field = new BlockPos(5, 1, 2);
        BlockPos fill = new BlockPos(6, 1, 6);
        helper.setBlock(field, MarkBlocks.HARVEST_MARK.get());
        helper.setBlock(fill, MarkBlocks.FILL_MARK.get());
        helper.setBlock(new BlockPos(7, 1, 6), Blocks.CHEST);
        // The golem starts two blocks from the harvest mark, with the chest placed beside the fill
        // mark.
        ClayGolemEntity golem = clay(helper, 5, 4);
        GolemTestKit.bind(helper, golem, field, fill);
        // The expected argument is the mark's absolute position in short string form, "x, y, z",
        // the same form the harvest entry is checked against.
        String mark = helper.absolutePos(field).toShortString();

        // succeedWhen reruns this block each tick until every assertion passes or the 1200-tick
        // timeout runs out, so a failing assertion here only means not yet.
        helper.succeedWhen(() -> {
            List<GolemJournal.Entry> harvested = logged(golem, "harvested");
            helper.assertTrue(!harvested.isEmpty(), "no harvest entry yet");
            // Argument 0 is the harvested count, which must parse as a positive integer, and
            // argument 1 is the mark.
            helper.assertTrue(harvested.get(0).args().get(1).equals(mark)
                    && Integer.parseInt(harvested.get(0).args().get(0)) > 0,
                "the harvest entry names the count and the mark, got " + harvested.get(0));
            helper.assertTrue(!logged(golem, "delivered").isEmpty(), "no delivery entry yet");
            // Entries stay in the journal, so one waiting entry written at any point keeps this
            // check failing until the timeout.
            helper.assertTrue(logged(golem, "no_harvest_mark").isEmpty(),
                "a golem with a bound field never waits for one");
        });
    }

    /**
     * The journal's update rule: a golem without a field writes exactly one waiting entry, however long
     * it waits, and a repeat bumps its counter — and the journal survives a save/load of the golem.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void waitingIsOneEntryThatCollapsesAfterReload(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        ClayGolemEntity golem = clay(helper, 4, 4);

        // After 60 ticks without any mark, the golem should have logged its wait once with repeats
        // 1, however often it checked.
        helper.runAfterDelay(60, () -> {
            List<GolemJournal.Entry> entries = golem.journal().entries();
            helper.assertTrue(entries.size() == 1
                        && entries.get(0).key().equals("quasium.golem.log.no_harvest_mark")
                        && entries.get(0).repeats() == 1,
                "a golem without marks writes one waiting entry, got " + entries);

            // The golem's saved data, journal included, is captured before the original is
            // discarded and a fresh golem is loaded from it.
            CompoundTag saved = golem.saveWithoutId(new CompoundTag());
            golem.discard();
            ClayGolemEntity reloaded = ClayGolems.CLAY_GOLEM.get().create(helper.getLevel());
            reloaded.load(saved);
            // The loaded data carries the discarded golem's UUID, so the copy gets a new one
            // before it joins the level.
            reloaded.setUUID(UUID.randomUUID());
            helper.getLevel().addFreshEntity(reloaded);

            helper.runAfterDelay(60, () -> {
                List<GolemJournal.Entry> after = reloaded.journal().entries();
                helper.assertTrue(after.size() == 1 && after.get(0).repeats() == 2,
                    "the journal survives a reload and the same wait collapses into x2, got " + after);
                // reloaded was added with addFreshEntity rather than helper.spawn, so the test
                // discards it itself before succeeding.
                reloaded.discard();
                helper.succeed();
            });
        });
    }

    /**
     * The journal keeps its newest twenty entries: a twenty-first pushes the oldest out, and repeating
     * the newest entry only bumps its counter without growing the list.
     */
    @GameTest(template = TEMPLATE)
    public static void journalKeepsTheLastTwentyEntries(GameTestHelper helper) {
        // A standalone journal with no golem or level behind it, so only the list rules are
        // exercised.
        GolemJournal journal = new GolemJournal();
        for (int i = 0; i < 30; i++) {
            // Each argument differs, so no add collapses into the one before it; the times run
            // from 0 to 29.
            journal.add(i, "quasium.golem.log.unreachable", "spot " + i);
        }

        List<GolemJournal.Entry> entries = journal.entries();
        helper.assertTrue(entries.size() == 20, "the journal holds " + entries.size() + " entries");
        // With 30 adds and a cap of 20, spots 0 to 9 are gone: index 0 holds spot 29 and index 19
        // holds spot 10.
        helper.assertTrue(entries.get(0).args().equals(List.of("spot 29"))
                && entries.get(19).args().equals(List.of("spot 10")),
            "the newest entry comes first and the oldest ones drop out");

        // Same key and argument as the newest entry, at the later time 31.
        journal.add(31L, "quasium.golem.log.unreachable", "spot 29");
        List<GolemJournal.Entry> repeated = journal.entries();
        helper.assertTrue(repeated.size() == 20 && repeated.get(0).repeats() == 2 && repeated.get(0).time() == 31L,
            "a repeat of the newest entry bumps its counter and time instead of adding a line");
        helper.succeed();
    }
}
