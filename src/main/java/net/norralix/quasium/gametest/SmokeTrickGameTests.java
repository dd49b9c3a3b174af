/*
 * Game tests that drive the smoke casting calls directly on a caster standing in an empty template
 * and then inspect the spawned trick entities, the player's mind flags and the kaif and insight
 * counters. Most tests aim the player by setting its pitch, pull and release through SmokeCasting,
 * and sometimes mark a ring in between. Throwaway ServerPlayer instances check the advancement
 * logic, and each stops its advancement listeners in a finally block. Tests that need
 * data-generated advancements assert first that the advancement is loaded, so a missing data run
 * fails with a hint rather than a null dereference.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.QuasiumModAdvancements;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.entity.SmokeRingEntity;
import net.norralix.quasium.entity.SmokeTrickEntity;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.SmokeTricks;
import net.norralix.quasium.mind.MindData;

/// The show tricks: an exhale steeply up without a spell hangs in the air as a ghost and
/// is drawn back by the next pull, a ring blown steeply down sinks as a jellyfish, only
/// timed tricks pay the combo - and a player who already holds the trickster achievement
/// keeps the ring in the trick list.
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokeTrickGameTests {
	private static final String TEMPLATE = "empty";
	/**
	 * Advancement whose criterion keys must equal the set of all trick keys.
	 */
	private static final ResourceLocation ALL_TRICKS = ResourceLocation.fromNamespaceAndPath("quasium",
			"smokecraft/smoke_tricks");
	/**
	 * Advancement whose criteria are all awarded to the veteran player before the ring carry-over
	 * is checked.
	 */
	private static final ResourceLocation TRICKSTER = ResourceLocation.fromNamespaceAndPath("quasium",
			"smokecraft/ring_combo_5");

	private SmokeTrickGameTests() {}

	/**
	 * Counts trick entities of one kind in a cube around the test origin. The one-block box at the
	 * absolute origin grows by 12 on every side, giving a 25-block cube. The int list size is
	 * widened to long for the return value.
	 */
	private static long tricks(GameTestHelper helper, SmokeTrickEntity.Kind kind) {
		AABB area = new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(12);
		return helper.getLevel().getEntitiesOfClass(SmokeTrickEntity.class, area,
				trick -> trick.kind() == kind).size();
	}

	/// Pulls for 25 ticks, exhales and ends the pull.
	private static void exhale(ServerPlayer player, SmokecraftGameTests.TestSource source) {
		// Each call pulls, releases and ends the pull, and onlyTimedTricksPayTheCombo calls this
		// three times in a row.
		SmokecraftGameTests.pull(player, source, 25);
		SmokeCasting.release(player, source);
		SmokeCasting.endPull(player);
	}

	@GameTest(template = TEMPLATE)
	public static void aLevelExhaleAtThePeakStaysANormalCloud(GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
		// Pitch stays at its default here, while the ghost tests set -60, so this is the
		// straight-ahead baseline.
		exhale(player, new SmokecraftGameTests.TestSource(10));
		helper.assertTrue(tricks(helper, SmokeTrickEntity.Kind.GHOST) == 0,
				"an exhale straight ahead must not hang as a ghost");
		helper.assertFalse(SmokeTricks.holdsExhale(player),
				"an exhale straight ahead must leave its cloud alone");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void aGhostIsDrawnBackByTheNextPull(GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
		// In Minecraft a negative X rotation looks up, so -60 means 60 degrees above the horizon.
		player.setXRot(-60);
		SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10);
		exhale(player, source);
		helper.assertTrue(tricks(helper, SmokeTrickEntity.Kind.GHOST) == 1,
				"an exhale steeply up without a spell should hang as a ghost");
		helper.assertTrue(SmokeTricks.holdsExhale(player), "the ghost should take the exhale smoke");
		helper.assertFalse(MindData.flag(player, SmokeTricks.Trick.GHOST.id()),
				"a hanging ghost is not the trick yet");
		// The next pull tick draws the ghost back:
		SmokeCasting.onPuffTick(player, source, 1);
		// The flag is checked before and after the pull, which shows it is set only when the ghost
		// is drawn back.
		helper.assertTrue(MindData.flag(player, SmokeTricks.Trick.GHOST.id()),
				"the next pull should draw the ghost back");
		helper.assertTrue(tricks(helper, SmokeTrickEntity.Kind.GHOST) == 0,
				"a ghost drawn back should vanish");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 220)
	public static void aFadedGhostCannotBeDrawnBack(GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
		player.setXRot(-60);
		SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10);
		exhale(player, source);
		// The delay is the ghost lifetime in ticks plus 5, so the pull lands just after the fade.
		// For example, 5 s gives 5 * 20 + 5 = 105 ticks. The 220-tick timeout leaves room for
		// values up to 10 s (205 ticks).
		helper.runAfterDelay(Config.TRICK_GHOST_SEC.getAsInt() * 20 + 5, () -> {
			// A pull after the ghost has faded:
			SmokeCasting.onPuffTick(player, source, 1);
			helper.assertFalse(MindData.flag(player, SmokeTricks.Trick.GHOST.id()),
					"a ghost that already faded came back");
			helper.succeed();
		});
	}

	@GameTest(template = TEMPLATE)
	public static void aRingBlownDownBecomesAJellyfish(GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
		// A positive X rotation looks down, so 60 means 60 degrees below the horizon.
		player.setXRot(60);
		SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10);
		SmokecraftGameTests.pull(player, source, 25);
		// The same mark arguments are used for the timed rings in the combo test below.
		SmokeCasting.markRing(player, 30, 1230L);
		SmokeCasting.release(player, source);
		helper.assertTrue(tricks(helper, SmokeTrickEntity.Kind.JELLYFISH) == 1,
				"a trick ring blown steeply down should sink as a jellyfish");
		// ...and no ring is left - the jellyfish replaces it:
		AABB area = new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(12);
		// This uses the same 25-block cube as tricks(), but it counts rings of any kind.
		helper.assertTrue(helper.getLevel().getEntitiesOfClass(SmokeRingEntity.class, area).isEmpty(),
				"the jellyfish should replace the ring");
		helper.assertTrue(MindData.flag(player, SmokeTricks.Trick.JELLYFISH.id()),
				"the jellyfish counts as a trick");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void onlyTimedTricksPayTheCombo(GameTestHelper helper) {
		// A low table in front of the player - every exhale into it spins a tornado:
		helper.setBlock(new BlockPos(4, 1, 2), LoungeBlocks.LOW_TABLE.get());
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
		// Insight is reset so the later equality checks start from zero.
		PlayerMagicData.reset(player);
		SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10);
		// Three show tricks into the table:
		player.setXRot(50);
		for (int show = 0; show < 3; show++) {
			exhale(player, source);
		}
		helper.assertTrue(tricks(helper, SmokeTrickEntity.Kind.TORNADO) == 3,
				"each exhale into the low table should spin a tornado");
		helper.assertTrue(MindData.flag(player, SmokeTricks.Trick.TORNADO.id()),
				"the tornado counts for the trick list");
		// 40 is also the kaif that SmokecraftCircleGameTests expects when no combo is paid, so
		// this checks that three tornadoes added nothing.
		helper.assertTrue(PlayerKaifData.getKaifValue(player) == 40,
				"show tricks paid combo kaif " + PlayerKaifData.getKaifValue(player));
		helper.assertTrue(PlayerMagicData.getInsight(player) == 0, "show tricks paid combo insight");
		// A ring, a jellyfish and a ring in a row pay the combo:
		for (float pitch : new float[]{0, 60, 0}) {
			player.setXRot(pitch);
			SmokecraftGameTests.pull(player, source, 25);
			SmokeCasting.markRing(player, 30, 1230L);
			SmokeCasting.release(player, source);
		}
		// The expected value is the no-combo baseline plus exactly one combo payment. With a combo
		// kaif of 2 this is 42.
		helper.assertTrue(PlayerKaifData.getKaifValue(player)
						== 40 + Config.RING_COMBO_KAIF.getAsInt(),
				"a ring, a jellyfish and a ring should pay combo kaif, kaif "
						+ PlayerKaifData.getKaifValue(player));
		// Insight started at zero after the reset, so exactly one combo's worth is expected.
		helper.assertTrue(PlayerMagicData.getInsight(player) == Config.RING_COMBO_INSIGHT.getAsInt(),
				"the third timed trick should give insight");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void aTricksterFromBeforeKeepsTheRing(GameTestHelper helper) {
		// The lookup gives null when the advancement is not loaded, which the next line turns into
		// a failed assertion.
		AdvancementHolder trickster = helper.getLevel().getServer().getAdvancements().get(TRICKSTER);
		helper.assertTrue(trickster != null, TRICKSTER + " is not loaded, run runData");
		ServerLevel level = helper.getLevel();
		ServerPlayer veteran = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "veteran"),
				ClientInformation.createDefault());
		ServerPlayer newcomer = new ServerPlayer(level.getServer(), level,
				new GameProfile(UUID.randomUUID(), "newcomer"), ClientInformation.createDefault());
		try {
			// The veteran holds every criterion of the trickster achievement:
			trickster.value().criteria().keySet().forEach(criterion ->
					veteran.getAdvancements().award(trickster, criterion));
			// Both players go through the same carry-over call, so only the held achievement
			// separates the two results.
			SmokeTricks.carryOverRing(veteran);
			SmokeTricks.carryOverRing(newcomer);
			helper.assertTrue(MindData.flag(veteran, SmokeTricks.Trick.RING.id()),
					"a trickster from before the update should keep the ring in the list");
			helper.assertFalse(MindData.flag(newcomer, SmokeTricks.Trick.RING.id()),
					"a player without the trickster achievement got the ring");
		} finally {
			// Listeners are stopped in finally so an assertion failure inside the try still
			// releases them.
			veteran.getAdvancements().stopListening();
			newcomer.getAdvancements().stopListening();
		}
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void theWholeActNeedsEveryTrick(GameTestHelper helper) {
		AdvancementHolder advancement = helper.getLevel().getServer().getAdvancements().get(ALL_TRICKS);
		helper.assertTrue(advancement != null, ALL_TRICKS + " is not loaded, run runData");
		// The trick keys must equal the criterion keys exactly, so an extra or missing criterion
		// fails the test.
		Set<String> tricks = Arrays.stream(SmokeTricks.Trick.values())
				.map(SmokeTricks.Trick::key).collect(Collectors.toSet());
		helper.assertTrue(advancement.value().criteria().keySet().equals(tricks),
				"criteria " + advancement.value().criteria().keySet());
		// Requirements are AND-ed groups of OR-ed criteria, so single-member groups mean no trick
		// can stand in for another.
		helper.assertTrue(advancement.value().requirements().requirements().stream()
						.allMatch(group -> group.size() == 1),
				"every trick has to be required on its own");
		ServerLevel level = helper.getLevel();
		ServerPlayer showman = new ServerPlayer(level.getServer(), level,
				new GameProfile(UUID.randomUUID(), "showman"), ClientInformation.createDefault());
		try {
			AdvancementProgress progress = showman.getAdvancements().getOrStartProgress(advancement);
			// The act is checked as not done before each trigger, so it may complete only after
			// the last trick. Triggers use trick.id(), while the criteria are matched by
			// trick.key().
			for (SmokeTricks.Trick trick : SmokeTricks.Trick.values()) {
				helper.assertFalse(progress.isDone(), "the act was done before " + trick.key());
				QuasiumModAdvancements.SMOKECRAFT.get().trigger(showman, trick.id());
			}
			helper.assertTrue(progress.isDone(), "all four tricks did not finish the act");
		} finally {
			showman.getAdvancements().stopListening();
		}
		helper.succeed();
	}
}
