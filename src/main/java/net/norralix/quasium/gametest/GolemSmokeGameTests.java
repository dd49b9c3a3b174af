package net.norralix.quasium.gametest;

import static net.norralix.quasium.gametest.GolemSmokeTestKit.EAST;
import static net.norralix.quasium.gametest.GolemSmokeTestKit.SOUTH;
import static net.norralix.quasium.gametest.GolemSmokeTestKit.WEST;
import static net.norralix.quasium.gametest.GolemSmokeTestKit.away;
import static net.norralix.quasium.gametest.GolemSmokeTestKit.beyondHaze;
import static net.norralix.quasium.gametest.GolemSmokeTestKit.lastPullAgo;
import static net.norralix.quasium.gametest.GolemSmokeTestKit.lounge;
import static net.norralix.quasium.gametest.GolemSmokeTestKit.memory;
import static net.norralix.quasium.gametest.GolemSmokeTestKit.sitting;
import static net.norralix.quasium.gametest.GolemSmokeTestKit.smokeAlong;
import static net.norralix.quasium.gametest.GolemSmokeTestKit.smoker;
import static net.norralix.quasium.gametest.GolemTestKit.carried;
import static net.norralix.quasium.gametest.GolemTestKit.click;
import static net.norralix.quasium.gametest.ProgramTestKit.keys;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemMood;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.SmokeMarks;
import net.norralix.quasium.golem.WorkerGolem;
import net.norralix.quasium.hookah.HookahReport;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.brazier.RitualStart;

/**
 * Golems with a pipe smoking at a hookah alongside their owner: sitting down on cushions, counting in the zone, and getting up again.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemSmokeGameTests {

	/**
	 * Tests that need a witness 7 blocks away use the wide template instead.
	 */
	private static final String TEMPLATE = "empty";

	private GolemSmokeGameTests() {
	}

	/** Three smokers noted in the zone by two cushions spread Nirvana far enough for a golem beyond the haze to dance. */
	@GameTest(template = "wide", timeoutTicks = 200)
	public static void threeSmokersByTwoCushionsMakeNirvana(GameTestHelper helper) {
		// Both cushions sit on one hookah, which the Nirvana rule needs.
		final var hookah = lounge(helper, WEST, EAST);
		final var witness = beyondHaze(helper);
		final var smokers = Stream.generate(UUID::randomUUID).limit(3).toList();
		// Random UUIDs stand in as distinct smokers without player entities. Noting them every
		// tick keeps all three fresh in the zone for the whole test.
		helper.onEachTick(() -> smokers.forEach(s -> hookah.zone().notePuff(s, helper.getLevel().getGameTime())));
		// The witness stands beyond the haze and only dances once Nirvana spreads that far.
		helper.succeedWhen(() -> helper.assertTrue(witness.isVibing(), "three smokers by two cushions should spread Nirvana 8 blocks wide"));
	}

	/** A pipe golem sits on a cushion while its owner smokes, burns tobacco without giving the owner kaif, and gets up once the owner is forgotten. */
	@GameTest(template = TEMPLATE, timeoutTicks = 800)
	public static void golemSitsAndPuffsWhileItsOwnerSmokesThenGetsUp(GameTestHelper helper) {
		final var hookah = lounge(helper, WEST, EAST);
		final var owner = GolemTestKit.keeper(helper);
		final var golem = smoker(helper, owner, new BlockPos(1, 1, 7));
		// One-element arrays let the lambdas below change these values, since captured locals must
		// be effectively final.
		final var smoking = new boolean[] { true };
		final var tobacco = new int[3];
		final var rememberedUntil = new long[1];
		final var kaif = new int[1];
		// Ticks the owner stays remembered after the backdated last pull
		final int remembered = 340;
		smokeAlong(helper, hookah, owner, smoking);

		helper.startSequence()
				.thenWaitUntil(() -> helper.assertTrue(sitting(golem), "the golem with the pipe should sit down by the smoking owner"))
				.thenExecute(() -> {
					// A seated golem must stand on one of the two cushion blocks, not just near
					// the hookah.
					helper.assertTrue(golem.blockPosition().equals(helper.absolutePos(WEST)) || golem.blockPosition().equals(helper.absolutePos(EAST)),
							"the golem sits on a cushion, it stands at " + golem.blockPosition());
					// The owner stops smoking; the last pull is backdated so it is remembered for `remembered` more ticks
					smoking[0] = false;
					// With remembered at 340 and two rounds of 160 ticks after this, the rounds
					// end 20 ticks before the owner is forgotten, so any getting up during them
					// fails the test.
					lastPullAgo(helper, hookah, owner, memory() - remembered);
					rememberedUntil[0] = helper.getLevel().getGameTime() + remembered;
					tobacco[0] = hookah.getTotalTobaccoWeight();
					kaif[0] = PlayerKaifData.getKaifValue(owner);
				})
				// Checked every tick, so the golem must stay seated the whole time
				.thenExecuteFor(160, () -> helper.assertTrue(sitting(golem), "the golem keeps sitting while its owner is remembered"))
				.thenExecute(() -> tobacco[1] = hookah.getTotalTobaccoWeight())
				.thenExecuteFor(160, () -> helper.assertTrue(sitting(golem), "the golem keeps sitting through a second round"))
				.thenExecute(() -> {
					tobacco[2] = hookah.getTotalTobaccoWeight();
					// Each round of 160 ticks should burn about 40 units
					for (int i = 0; i < 2; i++) {
						// The weight only falls while smoking, so earlier minus later is the
						// amount burned. A round of 160 ticks is 8 s at 20 ticks per second, and
						// 35 to 45 allows 5 units either side of 40.
						final int burned = tobacco[i] - tobacco[i + 1];
						helper.assertTrue(burned >= 35 && burned <= 45,
								"2 s of pulls in every 8 burn about 40 units a round, round " + (i + 1) + " burned " + burned);
					}
					// Exactly one golem counts, and the owner is not counted among the golems.
					helper.assertTrue(hookah.zone().golems(helper.getLevel().getGameTime()) == 1, "the zone counts the puffing golem");
					// The kaif is read just as the owner stops, so any change here comes from the
					// golem's pulls.
					helper.assertTrue(PlayerKaifData.getKaifValue(owner) == kaif[0], "the golem's pulls give the owner no kaif");
					// The hose: the golem's pipe data names the hookah it smokes
					helper.assertTrue(golem.getExistingData(SmokeMarks.PIPE).map(pipe -> pipe.hookah().equals(hookah.getBlockPos())).orElse(false),
							"clients learn which hookah the sitting golem smokes, for the hose");
				})
				.thenWaitUntil(() -> helper.assertFalse(sitting(golem), "once the owner is forgotten the golem should get up"))
				.thenExecute(() -> {
					// Getting up only counts if it comes strictly after the backdated memory ran
					// out.
					helper.assertTrue(helper.getLevel().getGameTime() > rememberedUntil[0], "the golem got up while its owner was still remembered");
					// The pipe data must be gone once the golem stands, so clients stop drawing
					// the hose.
					helper.assertFalse(golem.hasData(SmokeMarks.PIPE), "the hose goes away once the golem gets up");
					helper.assertTrue(keys(golem).containsAll(List.of("quasium.golem.log.smoke_sit", "quasium.golem.log.smoke_stand")),
							"sitting down and getting up go to the journal, got " + keys(golem));
				})
				.thenSucceed();
	}

	/** With both golems seated the owner and two golems count as three smokers and make Nirvana. */
	@GameTest(template = "wide", timeoutTicks = 600)
	public static void ownerAndTwoGolemsByTwoCushionsMakeNirvana(GameTestHelper helper) {
		final var hookah = lounge(helper, WEST, EAST);
		final var owner = GolemTestKit.keeper(helper);
		final var golems = List.of(
				smoker(helper, owner, new BlockPos(1, 1, 7)),
				smoker(helper, owner, new BlockPos(7, 1, 7)));
		final var witness = beyondHaze(helper);
		smokeAlong(helper, hookah, owner, new boolean[] { true });

		helper.succeedWhen(() -> {
			final var now = helper.getLevel().getGameTime();
			helper.assertTrue(golems.stream().allMatch(GolemSmokeTestKit::sitting), "both golems should sit down");
			final int smokers = hookah.zone().smokers(now);
			// Three smokers means the owner plus both golems, and the golems are also counted
			// separately.
			helper.assertTrue(smokers == 3 && hookah.zone().golems(now) == 2, "the owner and two golems smoke, the zone counts " + smokers);
			helper.assertTrue(golems.stream().allMatch(WorkerGolem::isVibing), "the golems dance in the zone");
			helper.assertTrue(witness.isVibing(), "a golem 7 blocks away dances only in Nirvana, so 1 player, 2 golems and 2 cushions make it");
			// The smokers line of the report splits players and golems
			final var line = (TranslatableContents) HookahReport.of(helper.getLevel(), hookah).get(3).getContents();
			final var who = (TranslatableContents) ((Component) line.getArgs()[2]).getContents();
			// equals(1) compares against a boxed Integer, so the counts must be passed as Integer.
			// A Long or a string with the same value fails here.
			helper.assertTrue(who.getKey().equals("quasium.scan.hookah.smokers_golems") && who.getArgs()[0].equals(1) && who.getArgs()[1].equals(2), "the report says 1 + 2 golems");
		});
	}

	/** Cushions removed while the golems walk to them end the trip without anyone sitting down. */
	@GameTest(template = TEMPLATE, timeoutTicks = 600)
	public static void cushionsTakenAwayOnTheWayEndTheTripQuietly(GameTestHelper helper) {
		final var hookah = lounge(helper, WEST, EAST);
		final var owner = GolemTestKit.keeper(helper);
		final var left = new BlockPos(1, 1, 8);
		final var right = new BlockPos(7, 1, 8);
		final var golems = List.of(smoker(helper, owner, left), smoker(helper, owner, right));
		smokeAlong(helper, hookah, owner, new boolean[] { true });

		// The golems must first be more than a block from their spawn points, so the cushions
		// vanish mid-trip rather than before the golems set off.
		helper.startSequence()
				.thenWaitUntil(() -> helper.assertTrue(away(helper, golems.get(0), left) > 1.0 && away(helper, golems.get(1), right) > 1.0,
						"both golems should set off for the cushions"))
				.thenExecute(() -> {
					// Both cushions vanish while the golems are still on their way
					helper.setBlock(WEST, Blocks.AIR);
					// Both cushions are removed in one tick, so neither golem can switch to the
					// other cushion.
					helper.setBlock(EAST, Blocks.AIR);
				})
				.thenExecuteFor(60, () -> helper.assertTrue(golems.stream().allMatch(golem -> golem.isAlive() && !sitting(golem)),
						"with the cushions gone the golems give up the trip and keep standing"))
				.thenWaitUntil(() -> helper.assertTrue(golems.stream().allMatch(golem -> keys(golem).contains("quasium.golem.log.smoke_no_cushion")),
						"the golems note there is no cushion near the hookah any more"))
				.thenSucceed();
	}

	/** A golem with a pipe does not sit down at a burning ritual brazier, even with a cushion and a zone nearby. */
	@GameTest(template = TEMPLATE, timeoutTicks = 300)
	public static void aRitualBrazierIsNoHookahForAGolem(GameTestHelper helper) {
		GolemTestKit.floor(helper);
		final var ritual = new RitualTestKit(helper);
		ritual.jar(1, 1, NoteType.EMBER, 64);
		ritual.jar(7, 1, NoteType.ASH, 16);
		final var brazier = ritual.brazier(new ItemStack(Items.COAL_BLOCK));
		var owner = ritual.participant(4.5, 6.5, 40);
		helper.assertTrue(RitualStart.ignite(helper.getLevel(), brazier, owner), "the eternal coal ritual should start");
		// A cushion next to the brazier and a zone right here, so only the hookah is missing
		helper.setBlock(new BlockPos(2, 1, 4), LoungeBlocks.LOUNGE_CUSHION.get());
		final var zone = new BlockPos(4, 1, 7);
		helper.setBlock(zone, MarkBlocks.ZONE_MARK.get());
		final var golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(1, 1, 6));
		owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
		owner.interactOn(golem, InteractionHand.MAIN_HAND);
		click(helper, owner, zone, false);
		// The pipe that would sit a golem down at a hookah
		golem.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
		// The pull needs breath, so the owner starts with full air
		owner.setAirSupply(owner.getMaxAirSupply());
		// The owner can pull the brazier, a golem cannot
		helper.assertTrue(brazier.tryPuff(owner), "the owner pulls the ritual brazier");
		// A brazier rejects golem pulls outright, returning false, while the owner's pull above
		// succeeds.
		helper.assertFalse(brazier.golemPuff(golem.getUUID()), "a brazier has no calloud, a golem pull does nothing");
		// Only one check is made, after 120 ticks, which gives a golem time to reach the cushion
		// if it were going to sit.
		helper.runAfterDelay(120, () -> {
			helper.assertFalse(sitting(golem), "a golem does not sit down to smoke a ritual brazier");
			// The ritual is left before success so it does not keep running after the test.
			ritual.leave();
			helper.succeed();
		});
	}

	/** With two golems at the hookah a third one stays away, even though a cushion is free. */
	@GameTest(template = TEMPLATE, timeoutTicks = 600)
	public static void aThirdGolemStaysAway(GameTestHelper helper) {
		// Three cushions for three golems, so the third golem is kept off by the two-golem limit,
		// not by a lack of cushions.
		final var hookah = lounge(helper, WEST, EAST, SOUTH);
		final var owner = GolemTestKit.keeper(helper);
		final var golems = Stream.of(new BlockPos(1, 1, 7), new BlockPos(7, 1, 7), new BlockPos(4, 1, 8))
				.map(at -> smoker(helper, owner, at)).toList();
		smokeAlong(helper, hookah, owner, new boolean[] { true });

		helper.startSequence()
				.thenWaitUntil(() -> helper.assertTrue(golems.stream().filter(GolemSmokeTestKit::sitting).count() == 2, "two golems should sit down"))
				.thenExecuteFor(100, () -> helper.assertTrue(golems.stream().filter(GolemSmokeTestKit::sitting).count() == 2,
						"a third golem never sits at a hookah with two golems, the free cushion stays free"))
				.thenExecute(() -> helper.assertTrue(golems.stream().anyMatch(golem -> !sitting(golem) && keys(golem).contains("quasium.golem.log.smoke_full")),
						"the third golem notes the hookah has its golems"))
				.thenSucceed();
	}

	/** Every full smoking round of a golem takes one puff off the warmup, and the last one brings the hookah to its peak. */
	@GameTest(template = TEMPLATE, timeoutTicks = 900)
	public static void everySmokingRoundOfAGolemCountsAsAPuffTowardThePeak(GameTestHelper helper) {
		final var hookah = lounge(helper, WEST);
		final var owner = GolemTestKit.keeper(helper);
		final var golem = smoker(helper, owner, new BlockPos(1, 1, 7));
		smokeAlong(helper, hookah, owner, new boolean[] { true });
		final var before = new int[1];

		helper.startSequence()
				.thenWaitUntil(() -> helper.assertTrue(sitting(golem), "the golem should sit down"))
				.thenExecute(() -> before[0] = hookah.warmupPuffsRemaining())
				.thenWaitUntil(() -> helper.assertTrue(hookah.warmupPuffsRemaining() == before[0] - 1,
						"a full round of the golem should take one puff off the warmup, it is " + hookah.warmupPuffsRemaining()))
				.thenExecute(() -> {
					// Burn the warmup down to its last puff
					while (hookah.warmupPuffsRemaining() > 1)
						hookah.golemExhaled(null);
					// The loop stops at one puff so the golem's own round must supply the last
					// one. Burning down to zero would let the final wait pass without the golem.
					helper.assertFalse(hookah.atPeak(), "one puff of warmup is left");
				})
				.thenWaitUntil(() -> helper.assertTrue(hookah.atPeak() && hookah.warmupPuffsRemaining() == 0,
						"the golem's next round should bring the hookah to its peak"))
				.thenSucceed();
	}

	/** A smoking golem's satiety meter drains twice as fast as an idle one's, measured over a window after it sits down. */
	@GameTest(template = TEMPLATE, timeoutTicks = 800)
	public static void satietyDrainsTwiceAsFastWhileSmoking(GameTestHelper helper) {
		final var hookah = lounge(helper, WEST);
		final var owner = GolemTestKit.keeper(helper);
		final var golem = smoker(helper, owner, new BlockPos(1, 1, 7));
		smokeAlong(helper, hookah, owner, new boolean[] { true });
		final var start = new float[1];
		final int window = 200;
		// The float literal keeps the division from truncating. The meter runs 100 points per
		// period when idle. With a period of 4000 ticks, idle is 5, a smoking golem should lose 10
		// and the tolerance is 1.25.
		final float idle = 100f * window / GolemMood.periodTicks();

		helper.startSequence()
				.thenWaitUntil(() -> helper.assertTrue(sitting(golem), "the golem should sit down"))
				.thenIdle(20)
				.thenExecute(() -> start[0] = golem.mood().meter())
				.thenIdle(window)
				.thenExecute(() -> {
					final float drop = start[0] - golem.mood().meter();
					// The tolerance is a quarter of the idle drop, an eighth of the expected
					// smoking drop. Measuring starts 20 ticks after sitting, so the window covers
					// only seated ticks.
					helper.assertTrue(Math.abs(drop - 2f * idle) <= idle / 4f,
							"a smoking golem should lose " + (2f * idle) + " in " + window + " ticks, twice the idle " + idle + ", it lost " + drop);
				})
				.thenSucceed();
	}

	/** While its owner smokes a pipe golem takes no harvest job; once the owner is forgotten it harvests the ripe wheat. */
	@GameTest(template = TEMPLATE, timeoutTicks = 800)
	public static void tobaccoJobsIgnoreAPipeGolemWhileItsOwnerSmokes(GameTestHelper helper) {
		// No cushions are placed, so the golem can never sit and has to log that there is no
		// cushion.
		final var hookah = lounge(helper);
		GolemTestKit.ripeWheat(helper);
		final var owner = GolemTestKit.keeper(helper);
		final var golem = smoker(helper, owner, new BlockPos(1, 1, 7));
		final var smoking = new boolean[] { true };
		smokeAlong(helper, hookah, owner, smoking);
		final var wheat = (CropBlock) Blocks.WHEAT;

		helper.startSequence()
				.thenIdle(200)
				.thenExecute(() -> {
					// Wheat still at max age at (2, 1, 2) shows the crop was not harvested, and an
					// empty inventory shows the golem took none.
					helper.assertTrue(carried(golem, Items.WHEAT) == 0 && wheat.isMaxAge(helper.getBlockState(new BlockPos(2, 1, 2))),
							"the tobacco job leaves a pipe golem alone while its owner smokes");
					helper.assertTrue(keys(golem).contains("quasium.golem.log.smoke_no_cushion"), "with no cushion near the hookah the golem says so");
					// The owner stops and the last pull is backdated past the memory, so the owner is forgotten
					smoking[0] = false;
					// One tick past the memory means the owner is already forgotten on the next
					// check, with no waiting.
					lastPullAgo(helper, hookah, owner, memory() + 1);
				})
				.thenWaitUntil(() -> helper.assertTrue(carried(golem, Items.WHEAT) > 0, "once the owner stops the golem goes back to the harvest"))
				.thenSucceed();
	}

}
