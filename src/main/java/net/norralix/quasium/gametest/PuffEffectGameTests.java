/*
 * Game tests for PuffEffects that call apply and stack directly on a fake player and read back the
 * level and duration of the resulting Speed effect. A full mint bowl is expected to give Speed II,
 * repeated puffs to add their ticks together up to a configured cap, and a higher level to replace
 * the current effect with its own time.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.hookah.PuffEffects;

/** Effects from tobacco top up the ones already on the player instead of resetting them. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class PuffEffectGameTests {
	private static final String TEMPLATE = "empty";
	private static final int PUFF_TICKS = 100;

	private PuffEffectGameTests() {
	}

	/**
	 * Builds a new bowl on each call, mapping each of the 15 slots to 0, with a single regular
	 * mint group and an empty set.
	 */
	private static ModDataComponents.HookahBowlContents mintBowl() {
		Map<Integer, Integer> slots = new HashMap<>();
		for (int slot = 0; slot < 15; slot++) {
			slots.put(slot, 0);
		}

		return new ModDataComponents.HookahBowlContents(
				List.of(new ModDataComponents.BowlTobaccoGroup("regular", "mint", "regular", 0F, List.of())),
				slots, Set.of(), false);
	}

	/**
	 * A random UUID gives each call its own profile, so one test's effects do not carry over to
	 * another.
	 */
	private static ServerPlayer smoker(GameTestHelper helper) {
		return FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "puffer"));
	}

	@GameTest(template = TEMPLATE)
	public static void twoPuffsOfOneFlavorAddTheirTimeTogether(GameTestHelper helper) {
		ServerPlayer player = smoker(helper);

		// No tick passes between the two applies and the read, so the expected duration is exactly
		// 100 + 100 = 200.
		PuffEffects.apply(player, PUFF_TICKS, mintBowl());
		PuffEffects.apply(player, PUFF_TICKS, mintBowl());

		MobEffectInstance speed = player.getEffect(MobEffects.MOVEMENT_SPEED);
		helper.assertTrue(speed != null && speed.getAmplifier() == 1, "a full mint bowl should give Speed II, got " + speed);
		helper.assertTrue(speed.getDuration() == PUFF_TICKS * 2,
				"two puffs should stack to " + (PUFF_TICKS * 2) + " ticks, got " + speed.getDuration());

		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void stackedPuffTimeStopsAtTheCap(GameTestHelper helper) {
		ServerPlayer player = smoker(helper);
		// The cap is configured in seconds and converted at 20 ticks per second.
		int cap = Config.PUFF_EFFECT_CAP_SECONDS.get().intValue() * 20;

		// cap / PUFF_TICKS + 5 puffs always pass the cap: a 60 second cap is 1200 ticks, so 17
		// puffs ask for 1700 ticks.
		for (int puff = 0; puff < cap / PUFF_TICKS + 5; puff++) {
			PuffEffects.apply(player, PUFF_TICKS, mintBowl());
		}

		int duration = player.getEffect(MobEffects.MOVEMENT_SPEED).getDuration();
		helper.assertTrue(duration == cap, "stacked Speed should stop at " + cap + " ticks, got " + duration);

		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void aStrongerLevelReplacesInsteadOfStacking(GameTestHelper helper) {
		ServerPlayer player = smoker(helper);

		player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1000, 0));
		PuffEffects.stack(player, MobEffects.MOVEMENT_SPEED, PUFF_TICKS, 1);

		MobEffectInstance speed = player.getEffect(MobEffects.MOVEMENT_SPEED);
		helper.assertTrue(speed.getAmplifier() == 1 && speed.getDuration() == PUFF_TICKS,
				"Speed II should replace Speed I with its own time, got " + speed);

		helper.succeed();
	}
}
