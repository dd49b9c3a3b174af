package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemMood;
import net.norralix.quasium.magic.KaifZones;

/**
 * In-world checks of the clay golem's care routine: Ctrl forces a feed at a full meter, shift+click
 * feeds a hungry golem, petting waits out its cooldown, the feeder leaves a fed golem's apples
 * alone while feeding a hungry one, a plain click claims an ownerless golem, and a kaif zone
 * makes the golem dance without draining. The mood drain is fast-forwarded through the public
 * {@code mood().tick(...)}.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemCareGameTests {
    private static final String TEMPLATE = "empty";

    private GolemCareGameTests() {
    }

    private static ClayGolemEntity golem(GameTestHelper helper) {
        // A 9x9 stone floor under the spawn keeps the golem standing at the centre cell.
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
            }
        }
        return helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(4, 1, 4));
    }

    private static ServerPlayer keeper(GameTestHelper helper, ItemStack held, boolean sneaking) {
        // A fresh random UUID gives each keeper its own player, so "first" and "stranger" stay
        // different.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "golem-keeper"));
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.setShiftKeyDown(sneaking);
        return player;
    }

    /** Drains half of a full meter by fast-forwarding the mood tick. */
    private static void drainHalf(ClayGolemEntity golem) {
        // Every test assumes this takes a full meter of 100 down to 50.
        golem.mood().tick(GolemMood.periodTicks() / 2L, false);
    }

    @GameTest(template = TEMPLATE)
    public static void overfeedWaitsForCtrl(GameTestHelper helper) {
        ClayGolemEntity golem = golem(helper);
        ServerPlayer player = keeper(helper, new ItemStack(Items.APPLE, 2), true);

        // The keeper sneaks and the meter is full, so the apple must come back unused.
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        helper.assertTrue(player.getMainHandItem().getCount() == 2, "a full golem should refuse an apple on shift+click");

        // The third argument forces the feed the way Ctrl does.
        helper.assertTrue(golem.feed(player, InteractionHand.MAIN_HAND, true), "ctrl feeding must not be refused");
        helper.assertTrue(player.getMainHandItem().getCount() == 1 && golem.mood().meter() == 100f,
                "the forced apple is eaten and the meter stays full");

        drainHalf(golem);
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        // For example, an apple share of 25 on the halved meter gives 75.
        float expected = 50f + Config.GOLEM_APPLE_PCT.getAsInt();
        helper.assertTrue(player.getMainHandItem().isEmpty()
                        && Math.abs(golem.mood().meter() - expected) < 0.001,
                "a hungry golem eats on shift+click, meter " + golem.mood().meter());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void pettingWaitsForCooldown(GameTestHelper helper) {
        ClayGolemEntity golem = golem(helper);
        drainHalf(golem);
        ServerPlayer player = keeper(helper, ItemStack.EMPTY, true);
        float expected = 50f + (float) Config.GOLEM_PET_PCT.getAsDouble();

        player.interactOn(golem, InteractionHand.MAIN_HAND);
        helper.assertTrue(Math.abs(golem.mood().meter() - expected) < 0.001,
                "petting should add its share, meter " + golem.mood().meter());

        // An immediate second pet falls inside the cooldown and must leave the meter unchanged.
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        helper.assertTrue(Math.abs(golem.mood().meter() - expected) < 0.001,
                "a second pet within the cooldown must not count");
        helper.assertTrue(golem.petCooldown() > 0, "the golem should report the cooldown");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void feederFeedsAHungryGolemOnTime(GameTestHelper helper) {
        ClayGolemEntity golem = golem(helper);
        golem.feeder().insertItem(0, new ItemStack(Items.APPLE, 2), false);
        drainHalf(golem);

        // At half a meter the golem is still fed, so the apples stay inside.
        helper.runAfterDelay(21L, () -> {
            helper.assertTrue(golem.feeder().getStackInSlot(0).getCount() == 2,
                    "at half a meter the golem leaves the feeder alone");
            // Drain to just below a quarter of a meter; afterwards exactly one apple is gone.
            float hungry = 24f;
            // Reads the live meter, since it drained during the wait. From 50 the call drains 26%
            // of a period; the cast truncates, leaving the meter just above 24 and still under a
            // quarter.
            golem.mood().tick((long) ((golem.mood().meter() - hungry) / 100f * GolemMood.periodTicks()), false);
            helper.runAfterDelay(21L, () -> {
                float meter = golem.mood().meter();
                helper.assertTrue(golem.feeder().getStackInSlot(0).getCount() == 1,
                        "below a quarter the golem eats one apple");
                // The 0.5 slack covers drain during the second wait.
                helper.assertTrue(meter > hungry + Config.GOLEM_APPLE_PCT.getAsInt() - 0.5f,
                        "the apple is eaten whole, meter " + meter);
                // A feed before the meter hits zero counts toward the streak.
                helper.assertTrue(golem.mood().streak() == 1, "eating from the feeder counts as on time");
                helper.succeed();
            });
        });
    }

    @GameTest(template = TEMPLATE)
    public static void plainClickClaimsAnOwnerlessGolem(GameTestHelper helper) {
        ClayGolemEntity golem = golem(helper);
        ServerPlayer first = keeper(helper, ItemStack.EMPTY, false);
        ServerPlayer stranger = keeper(helper, new ItemStack(Items.APPLE), false);

        first.interactOn(golem, InteractionHand.MAIN_HAND);
        helper.assertTrue(golem.isOwnedBy(first), "the first plain click claims an ownerless golem");

        stranger.interactOn(golem, InteractionHand.MAIN_HAND);
        helper.assertTrue(golem.isOwnedBy(first) && !golem.isOwnedBy(stranger), "a stranger must not take the golem over");
        // The stranger holds an apple, so an unchanged count shows the plain click did not feed.
        helper.assertTrue(stranger.getMainHandItem().getCount() == 1, "a plain click opens the screen and never feeds");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void kaifZoneLetsTheGolemDanceWithoutDraining(GameTestHelper helper) {
        ClayGolemEntity golem = golem(helper);
        drainHalf(golem);
        float before = golem.mood().meter();
        BlockPos hookah = helper.absolutePos(new BlockPos(4, 1, 7));
        // The hookah sits three blocks along z from the golem, inside the zone.
        KaifZones.spread(helper.getLevel(), hookah, 1, 1, 4, "", 0xFFFFFF);
        // Spread the zone again every 10 ticks to keep it alive for the whole assertion.
        for (int delay = 10; delay <= 60; delay += 10) {
            helper.runAfterDelay(delay, () -> KaifZones.spread(helper.getLevel(), hookah, 1, 1, 4, "", 0xFFFFFF));
        }
        // Exact equality holds only if no drain happened at all during the 61 ticks.
        helper.runAfterDelay(61L, () -> helper.assertTrue(
                golem.isVibing() && golem.mood().meter() == before,
                "a golem in a kaif zone dances and its meter stands still, meter " + golem.mood().meter()));
        // Once the zone is gone the dance ends and the meter drains again.
        helper.runAfterDelay(130L, () -> {
            helper.assertTrue(!golem.isVibing(), "out of the zone the dance stops");
            helper.assertTrue(golem.mood().meter() < before, "and the meter drains again");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void sommelierModuleStillReachesTheGolem(GameTestHelper helper) {
        ClayGolemEntity golem = golem(helper);
        ServerPlayer player = keeper(helper, new ItemStack(ClayGolems.SOMMELIER_MODULE.get()), false);

        // A sommelier module that gets eaten or swallowed by the feeding path would leave
        // isSommelier false.
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        // The module is not food, so the interaction falls through and installs it; feeding must
        // never swallow an item the golem does not eat.
        helper.assertTrue(golem.isSommelier(), "items the golem does not eat must pass through to their own use");
        helper.succeed();
    }
}
