/*
 * Game tests for the cinder storm. One test starts a storm and checks that its length is the
 * configured seconds times 20 ticks. It then ticks the storm through and checks that the calm it
 * rolls falls inside the configured range. The other test deflects a player's yaw with StormEvents
 * and then restores it.
 */
package net.norralix.quasium.smokelands.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.storm.CinderStorm;
import net.norralix.quasium.smokelands.storm.StormEvents;

/**
 * The cinder storm: a storm lasts its configured ticks, the next calm
 * is rolled from the configured range, and a storm gust turns a player's
 * aim aside for one tick.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class CinderStormGameTests {
	private static final String TEMPLATE = "empty";

	private CinderStormGameTests() {}

	@GameTest(template = TEMPLATE)
	public static void stormLastsItsTicksThenCalmsForTwoToFourThousand(GameTestHelper helper) {
		CinderStorm storm = CinderStorm.of(helper.getLevel());
		storm.start(helper.getLevel());
		// The config holds seconds and the game runs 20 ticks per second, so a value of 60 seconds
		// expects 1200 ticks.
		int stormTicks = SmokelandsConfig.STORM_SECONDS.get() * 20;
		helper.assertValueEqual(storm.stormTicks(), stormTicks, "storm length");
		// The loop ticks exactly stormTicks times, so the storm has to end on its last counted
		// tick and not one tick later.
		for (int tick = 0; tick < stormTicks; tick++) {
			storm.tick(helper.getLevel());
		}
		helper.assertFalse(storm.active(), "the storm is over after its ticks");
		helper.assertTrue(
				storm.calmTicks() >= SmokelandsConfig.STORM_CALM_MIN_SECONDS.get() * 20
						&& storm.calmTicks() <= SmokelandsConfig.STORM_CALM_MAX_SECONDS.get() * 20,
				"calm of " + storm.calmTicks() + " ticks");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void stormThrowsTheBreathAsideForOneTick(GameTestHelper helper) {
		ServerPlayer player = SmokelandsTestKit.player(helper, 2, 1, 2);
		player.setYRot(30);
		StormEvents.deflect(player);
		// wrapDegrees folds the difference into -180..180, so the turn is measured the short way
		// round: a yaw moved from 30 to -5 gives -35, which is counted as 35.
		float miss = Math.abs(Mth.wrapDegrees(player.getYRot() - 30));
		helper.assertTrue(miss >= 25 && miss <= 45, "a missed cast turns 25 to 45 degrees, turned " + miss);
		StormEvents.restore(player);
		// The restored yaw must be exactly 30, not merely close to it.
		helper.assertValueEqual(player.getYRot(), 30f, "the aim comes back the next tick");
		helper.succeed();
	}
}
