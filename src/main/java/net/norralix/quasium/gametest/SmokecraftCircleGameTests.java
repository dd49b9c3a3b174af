package net.norralix.quasium.gametest;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.entity.SmokeRingEntity;
import net.norralix.quasium.magic.HookahZone;
import net.norralix.quasium.magic.KaifZones;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.magic.SmokeCasting;

/// The smokecraft circle - zone tiers and what a zone cuts, the ring spell's timing, the
/// trick ring combo and its server clock, the waking dream and the ring shield.
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokecraftCircleGameTests {
	private static final String TEMPLATE = "empty";

	private SmokecraftCircleGameTests() {}

	@GameTest(template = TEMPLATE)
	public static void zoneTiersFollowSmokersAndFurniture(GameTestHelper helper) {
		// The smokers count first and furniture adds - a zone also forgets old smokers:
		helper.assertTrue(KaifZones.tierFor(0, true, 5) == 0,
				"nobody smoking means no zone");
		helper.assertTrue(KaifZones.tierFor(1, false, 0) == 1,
				"one smoker is tier I");
		helper.assertTrue(KaifZones.tierFor(1, true, 0) == 2,
				"a modular hookah lifts it to tier II");
		// One piece of furniture leaves three smokers at tier II.
		helper.assertTrue(KaifZones.tierFor(3, false, 1) == 2,
				"nirvana needs two pieces of furniture");
		helper.assertTrue(KaifZones.tierFor(3, false, 2) == 3,
				"three smokers and two pieces of furniture is nirvana");
		HookahZone zone = new HookahZone();
		// Puffs at ticks 0 and 500. At tick 601 the first is 601 ticks old, past the 600-tick (30
		// s) window, and is dropped. The second, 101 ticks old, stays.
		zone.notePuff(UUID.randomUUID(), 0);
		zone.notePuff(UUID.randomUUID(), 500);
		helper.assertTrue(zone.smokers(601) == 1,
				"smokers older than 30 s must be forgotten");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void zoneCutsCostAndCough(GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
		// The zone is offered at the current game time, so it is fresh when the pull starts.
		PlayerZones.offer(player, 2, 2, "",
				0xFFFFFF, helper.getLevel().getGameTime());
		// Tier II holds a long pull without a cough and cuts the cost:
		SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10, "mint");
		// 400 ticks is a 20-second hold.
		helper.assertTrue(SmokecraftGameTests.pull(player, source, 400)
						!= SmokeCasting.PuffResult.COUGH,
				"tier II must hold smoke without a cough");
		SmokeCasting.release(player, source);
		// 10 g minus the cut cost of 0.36 g leaves 9.64 g. The tolerance absorbs float rounding.
		helper.assertTrue(Math.abs(source.grams - 9.64f) < 0.01f,
				"the zone should cut 0.4 g to 0.36 g, left " + source.grams);
		// The zone is kept per player UUID, so it is dropped here rather than left behind after
		// the test.
		PlayerZones.forget(player.getUUID());
		helper.succeed();
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 60)
	public static void ringSpellNeedsTiming(GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
		SmokecraftGameTests.TestSource source =
				new SmokecraftGameTests.TestSource(10, "resin", "resin", "ash"); // needs Trap
		SmokecraftGameTests.pull(player, source, 150);
		// An offset of 400 is far off center, so the ring breaks.
		SmokeCasting.markRing(player, 400, /*tick=*/800L);
		SmokeCasting.release(player, source);
		// A mistimed ring breaks: no shot, no tobacco:
		helper.assertTrue(source.grams == 10f, "a broken ring must not burn tobacco");
		SmokecraftGameTests.pull(player, source, 150);
		SmokeCasting.markRing(player, 20, /*tick=*/800L);
		SmokeCasting.release(player, source);
		// Centered, but on a tick the server clock does not see:
		helper.assertTrue(source.grams == 10f, "a centered release the server clock does not see must break the ring");
		// Centered on the server tick - the trap ring flies and burns 0.4 g:
		SmokecraftGameTests.pull(player, source, 150);
		// An offset of 20 at tick 1220 is accepted, while the same offset at tick 800 above was
		// not.
		SmokeCasting.markRing(player, 20, /*tick=*/1220L);
		SmokeCasting.release(player, source);
		// 10 g minus 0.4 g leaves 9.6 g.
		helper.assertTrue(Math.abs(source.grams - 9.6f) < 0.01f,
				"the trap should burn 0.4 g, left " + source.grams);
		// The ring is looked for two ticks later, within the 60-tick timeout. The box is wider
		// than 12 blocks because the ring is already flying.
		helper.runAfterDelay(2, () -> {
			AABB area = new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(20);
			helper.assertFalse(helper.getLevel().getEntitiesOfClass(SmokeRingEntity.class, area,
							ring -> ring.kind() == SmokeRingEntity.Kind.TRAP).isEmpty(),
					"no trap ring flew out");
			helper.succeed();
		});
	}

	@GameTest(template = TEMPLATE)
	public static void trickRingComboPaysKaif(GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
		PlayerMagicData.reset(player);
		SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10, "mint");
		for (int ring = 0; ring < 3; ring++) {
			SmokecraftGameTests.pull(player, source, 25);
			SmokeCasting.markRing(player, 30, /*tick=*/1230L);
			SmokeCasting.release(player, source);
		}
		// Trick rings burn nothing, so the grams stay exactly at 10.
		helper.assertTrue(source.grams == 10f, "trick rings burn no tobacco");
		// 40 plus 2 kaif from the third ring gives 42.
		helper.assertTrue(PlayerKaifData.getKaifValue(player) == 42,
				"the third ring should pay 2 kaif, kaif "
						+ PlayerKaifData.getKaifValue(player));
		helper.assertTrue(PlayerMagicData.getInsight(player) == 1,
				"the third ring should give insight");
		helper.succeed();
	}

	/// The combo follows the server clock, not the tick the ring was marked with.
	@GameTest(template = TEMPLATE)
	public static void trickRingComboFollowsTheServerClock(GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
		PlayerMagicData.reset(player);
		SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10, "mint");
		for (int ring = 0; ring < 3; ring++) {
			SmokecraftGameTests.pull(player, source, 25);
			// Centered, but on a tick the server clock does not see - no combo:
			SmokeCasting.markRing(player, 30, /*tick=*/800L);
			SmokeCasting.release(player, source);
		}
		// 40 is the kaif with no combo paid.
		helper.assertTrue(PlayerKaifData.getKaifValue(player) == 40,
				"rings the server clock calls broken paid kaif "
						+ PlayerKaifData.getKaifValue(player));
		helper.assertTrue(PlayerMagicData.getInsight(player) == 0,
				"rings the server clock calls broken gave insight");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 100)
	public static void wakingDreamMakesZombieDrowsy(GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0);
		// With no free will, the zombie stays put four blocks in front of the caster.
		Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 4.5f, 1f, 4.0f);
		// Lavender and nectar cast the waking dream:
		SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10, "lavender", "nectar");
		SmokecraftGameTests.pull(player, source, 120);
		SmokeCasting.release(player, source);
		// This is polled every tick until the 100-tick timeout.
		helper.succeedWhen(() -> helper.assertTrue(zombie.hasEffect(
						ModEffects.DROWSY), "zombie is not drowsy"));
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 60)
	public static void ringShieldEatsArrows(GameTestHelper helper) {
		// A ring shield cast by the player has to stop an arrow shot towards the player:
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 4, 0);
		SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10, "resin", "dew", "menthol");
		SmokecraftGameTests.pull(player, source, 150);
		// Released without a ring mark:
		SmokeCasting.release(player, source);
		Arrow arrow = new Arrow(EntityType.ARROW, helper.getLevel());
		Vec3 from = helper.absoluteVec(new Vec3(4.5, 2.0, 8.5));
		arrow.setPos(from.x, from.y, from.z);
		// The arrow flies towards -z at 1.2 blocks a tick with no spread. From z 8.5 it reaches
		// the caster's row in about 7 ticks.
		arrow.shoot(0, 0, -1, 1.2f, 0f);
		helper.getLevel().addFreshEntity(arrow);
		helper.succeedWhen(() -> helper.assertTrue(arrow.isRemoved(),
				"the arrow got through the shield"));
	}
}
