/*
 * Game tests for the mod's smoke magic. They check the note profiles and spells loaded from data,
 * the distillation cube and note jar block entities, casting by puffing and then releasing, and
 * item scanning. Each test builds what it needs in the empty template and calls the mod's static
 * APIs directly. It then asserts at once, or polls with succeedWhen until the timeout. The
 * sure_sprout batch swaps the global spell table before its tests and puts the saved table back
 * afterwards through the shared static loadedSpells.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.entity.SmokeCastEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.FocusEssence;
import net.norralix.quasium.magic.NoteProfiles;
import net.norralix.quasium.magic.NoteScanner;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.SmokeSource;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.Spells;

/**
 * With the template prefix turned off, tests look up the structure named by TEMPLATE as it stands,
 * without the class name in front of it.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokecraftGameTests {
	private static final String TEMPLATE = "empty";
	private static final String SURE_SPROUT = "sure_sprout";
	private static final ResourceLocation SPROUT = ResourceLocation.fromNamespaceAndPath("quasium", "sprout");
	/**
	 * Holds the spell table saved by sproutAlwaysTakes so that restoreSprout can reinstall it; it
	 * stays an empty map until that batch starts.
	 */
	private static Map<ResourceLocation, Spell> loadedSpells = Map.of();

	private SmokecraftGameTests() {}

	/** Hand-built smoke source: a bowl with the given focus essences and a stock of tobacco grams. */
	static final class TestSource implements SmokeSource {
		private final ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
		float grams;

		/**
		 * Each named essence gets 20 ml, and the list is padded with empty zero entries up to
		 * three slots, so "mint" gives [mint 20, "" 0, "" 0]; more than three names are kept as
		 * given.
		 */
		TestSource(int grams, String... essences) {
			this.grams = grams;
			List<FocusEssence> focus = new ArrayList<>();
			for (String essence : essences) {
				focus.add(new FocusEssence(essence, 20));
			}
			while (focus.size() < 3) {
				focus.add(new FocusEssence("", 0));
			}
			bowl.set(ModDataComponents.BOWL_FOCUS.get(), focus);
		}

		@Override
		public ItemStack smokeBowl() {
			return bowl;
		}

		@Override
		public boolean burnForCast(ServerPlayer player, int units) {
			// 250 units per gram
			if (grams * 250.0f < units) {
				return false;
			}
			grams -= units / 250.0f;
			return true;
		}
	}

	/**
	 * Each call makes a fake player with a fresh random UUID, placed at the centre of the given
	 * block at relative height 1. Body and head yaw are set to the same value so the cast goes the
	 * way the body faces. Kaif starts at 40, which the cough test counts down from.
	 */
	static ServerPlayer caster(GameTestHelper helper, int x, int z, float yaw) {
		ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
				new GameProfile(UUID.randomUUID(), "smoke-tester"));
		Vec3 pos = helper.absoluteVec(new Vec3(x + 0.5, 1, z + 0.5));
		player.moveTo(pos.x, pos.y, pos.z, yaw, 0);
		player.setYHeadRot(yaw);
		PlayerKaifData.setKaifValue(player, 40);
		return player;
	}

	/** Puffs for up to the given number of ticks, stopping early on a cough. */
	static SmokeCasting.PuffResult pull(ServerPlayer player, SmokeSource source, int ticks) {
		SmokeCasting.PuffResult result = SmokeCasting.PuffResult.NORMAL;
		for (int i = 0; i < ticks && result != SmokeCasting.PuffResult.COUGH; i++) {
			result = SmokeCasting.onPuffTick(player, source, 1);
		}
		return result;
	}

	@GameTest(template = TEMPLATE)
	public static void datapackLoadsNotesAndSpells(GameTestHelper helper) {
		// Only profiles that are not entity profiles count toward the item total.
		long itemProfiles = NoteProfiles.all().values().stream().filter(profile -> !profile.isEntity()).count();
		helper.assertTrue(itemProfiles >= 30, "expected 30+ item note profiles, got " + itemProfiles);
		helper.assertTrue(Spells.all().size() >= 5, "expected 5 starter spells, got " + Spells.all().size());
		helper.assertTrue(Spells.match(List.of("mint")) != null, "mint essence must charge a spell");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void hundredNoteProfilesParseWithoutSharedItems(GameTestHelper helper) {
		// Counts every .json under note_profile in the loaded resources, so the equality check
		// below fails if any of those files did not end up as a profile.
		int files = helper.getLevel().getServer().getResourceManager()
				.listResources("note_profile", path -> path.getPath().endsWith(".json")).size();
		helper.assertTrue(NoteProfiles.all().size() == files,
				NoteProfiles.all().size() + " of " + files + " note profiles parsed");
		helper.assertTrue(files >= 100, "expected 100+ note profiles, got " + files);

		List<String> shared = new ArrayList<>();
		// Only each item's default stack is tested, so profiles that match on stack components are
		// not compared here.
		for (var item : BuiltInRegistries.ITEM) {
			ItemStack stack = new ItemStack(item);
			List<ResourceLocation> owners = NoteProfiles.all().entrySet().stream()
					.filter(profile -> profile.getValue().matches(stack))
					.map(Map.Entry::getKey)
					.toList();
			if (owners.size() > 1) {
				shared.add(BuiltInRegistries.ITEM.getKey(item) + " in " + owners);
			}
		}
		helper.assertTrue(shared.isEmpty(), "items in two note profiles: " + String.join("; ", shared));
		helper.succeed();
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 400)
	public static void cubeBoilsCoalIntoEmber(GameTestHelper helper) {
		// Slot 0 gets two coal and slot 1 one charcoal, with 1000 water. The checks require ember
		// to still be 0 at tick 60, slot 0 to be empty, 8 ember in the buffer, and at least 200
		// ticks to have passed.
		BlockPos pos = new BlockPos(4, 1, 4);
		helper.setBlock(pos, ModBlocks.DISTILLATION_CUBE.get());
		DistillationCubeBlockEntity cube = (DistillationCubeBlockEntity) helper.getBlockEntity(pos);
		cube.addWater(1000);
		cube.getItems().setStackInSlot(0, new ItemStack(Items.COAL, 2));
		cube.getItems().setStackInSlot(1, new ItemStack(Items.CHARCOAL));

		helper.runAtTickTime(60, () -> helper.assertTrue(cube.noteAmount(NoteType.EMBER) == 0,
				"first item finished before 100 ticks"));
		// succeedWhen retries this block every tick until all three asserts hold or the 400-tick
		// timeout ends the test.
		helper.succeedWhen(() -> {
			helper.assertTrue(cube.noteAmount(NoteType.EMBER) == 8,
					"ember buffer is " + cube.noteAmount(NoteType.EMBER));
			helper.assertTrue(cube.getItems().getStackInSlot(0).isEmpty(), "input left");
			helper.assertTrue(helper.getTick() >= 200, "two items took only " + helper.getTick() + " ticks");
		});
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 100)
	public static void frostBreathFreezesZombie(GameTestHelper helper) {
		// Yaw 0 faces positive z, so the zombie at z 4 is three blocks straight ahead of the
		// caster at z 1; spawnWithNoFreeWill keeps it from walking away.
		ServerPlayer player = caster(helper, 4, 1, 0);
		Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 4.5f, 1, 4);
		TestSource source = new TestSource(10, "mint");

		helper.assertTrue(pull(player, source, 60) != SmokeCasting.PuffResult.COUGH, "coughed too early");
		// The release is checked twice: 0.4 g of tobacco burned, and the mint slot dropped from 20
		// ml to 19 ml.
		SmokeCasting.release(player, source);
		helper.assertTrue(Math.abs(source.grams - 9.6f) < 0.01f,
				"cast should burn 0.4 g, left " + source.grams);
		List<FocusEssence> focus = Spells.focusOf(source.smokeBowl());
		helper.assertTrue(focus.get(0).ml() == 19, "mint should drop to 19 ml, got " + focus.get(0).ml());
		helper.succeedWhen(() -> {
			helper.assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "zombie not slowed");
			helper.assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "zombie not hurt");
		});
	}

	@GameTest(template = TEMPLATE)
	public static void holdingTooLongCoughs(GameTestHelper helper) {
		ServerPlayer player = caster(helper, 4, 1, 0);
		TestSource source = new TestSource(10, "mint");
		// Four hundred ticks is expected to end in a cough, taking kaif from 40 to 35. The release
		// after the cough must leave all 10 g untouched.
		SmokeCasting.PuffResult result = pull(player, source, 400);
		helper.assertTrue(result == SmokeCasting.PuffResult.COUGH, "expected a cough, got " + result);
		helper.assertTrue(PlayerKaifData.getKaifValue(player) == 40 - 5,
				"cough should cost 5 kaif, kaif " + PlayerKaifData.getKaifValue(player));
		SmokeCasting.release(player, source);
		helper.assertTrue(source.grams == 10, "cough must not cast");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 40)
	public static void shortPullMisfires(GameTestHelper helper) {
		ServerPlayer player = caster(helper, 4, 1, 0);
		TestSource source = new TestSource(10, "mint");
		// A 20-tick pull is too short to cast. Five ticks after the release, no SmokeCastEntity
		// may exist within 12 blocks of the test origin.
		pull(player, source, 20);
		SmokeCasting.release(player, source);
		helper.assertTrue(source.grams == 10, "misfire must not burn tobacco");
		helper.runAfterDelay(5, () -> {
			AABB area = new AABB(helper.absolutePos(net.minecraft.core.BlockPos.ZERO)).inflate(12);
			helper.assertTrue(helper.getLevel().getEntitiesOfClass(SmokeCastEntity.class, area).isEmpty(),
					"misfire spawned smoke");
			helper.succeed();
		});
	}

	@BeforeBatch(batch = SURE_SPROUT)
	public static void sproutAlwaysTakes(ServerLevel level) {
		loadedSpells = Spells.all();
		Map<ResourceLocation, Spell> spells = new HashMap<>(loadedSpells);
		spells.computeIfPresent(SPROUT, (id, spell) -> {
			Map<String, Float> params = new HashMap<>(spell.params());
			params.put("crop_chance", 1f);
			return new Spell(spell.form(), spell.inputs(), spell.lungs(), spell.grams(), spell.cooldown(),
					spell.kaif(), spell.hidden(), spell.action(), params, spell.color());
		});
		Spells.set(spells);
	}

	@AfterBatch(batch = SURE_SPROUT)
	public static void restoreSprout(ServerLevel level) {
		Spells.set(loadedSpells);
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 60, batch = SURE_SPROUT)
	public static void sproutGrowsWheat(GameTestHelper helper) {
		// Sets up a 3 by 3 patch of farmland with wheat on top at age 0. The caster stands at z 0
		// facing positive z toward the patch.
		for (int x = 3; x <= 5; x++) {
			for (int z = 2; z <= 4; z++) {
				helper.setBlock(new net.minecraft.core.BlockPos(x, 1, z), Blocks.FARMLAND);
				helper.setBlock(new net.minecraft.core.BlockPos(x, 2, z), Blocks.WHEAT);
			}
		}
		ServerPlayer player = caster(helper, 4, 0, 0);
		TestSource source = new TestSource(10, "nectar", "resin", "dew");
		pull(player, source, 150);
		SmokeCasting.release(player, source);
		// The test passes as soon as any one of the nine crops shows an age above 0.
		helper.succeedWhen(() -> {
			int grown = 0;
			for (int x = 3; x <= 5; x++) {
				for (int z = 2; z <= 4; z++) {
					if (helper.getBlockState(new net.minecraft.core.BlockPos(x, 2, z))
							.getValue(CropBlock.AGE) > 0) {
						grown++;
					}
				}
			}
			helper.assertTrue(grown > 0, "no wheat grew");
		});
	}

	@GameTest(template = TEMPLATE)
	public static void noteJarKeepsOneNote(GameTestHelper helper) {
		// pour returns the amount the jar accepted. Once the jar holds ember it accepts none of
		// another note, and topping up stops at capacity, so only capacity minus 20 ml more goes
		// in.
		BlockPos pos = new BlockPos(4, 1, 4);
		helper.setBlock(pos, ModBlocks.NOTE_JAR.get());
		NoteJarBlockEntity jar = (NoteJarBlockEntity) helper.getBlockEntity(pos);
		helper.assertTrue(jar.pour(NoteType.EMBER, 20) == 20, "jar should take 20 ml");
		helper.assertTrue(jar.pour(NoteType.ASH, 5) == 0, "jar must refuse a second note");
		helper.assertTrue(jar.pour(NoteType.EMBER, 100) == NoteJarBlockEntity.capacity() - 20, "jar should cap at capacity");
		// take returns the amount removed; draining the whole amount must also clear the stored
		// note type.
		helper.assertTrue(jar.take(1000) == NoteJarBlockEntity.capacity(), "jar should empty");
		helper.assertTrue(jar.note() == null, "empty jar forgets its note");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void scanNeedsKaifAndRewardsOnce(GameTestHelper helper) {
		ServerPlayer player = caster(helper, 4, 4, 0);
		// Resetting the magic data first means the insight count below starts from this test
		// alone.
		PlayerMagicData.reset(player);
		// Sober scan learns nothing.
		PlayerKaifData.setKaifValue(player, 0);
		NoteScanner.scanItem(player, new ItemStack(Items.COAL), NoteScanner.Kind.ITEM);
		helper.assertFalse(PlayerMagicData.isScanned(player, "quasium:coal"), "sober scan must fail");
		// With kaif the scan succeeds, but only the first one gives insight.
		PlayerKaifData.setKaifValue(player, 15);
		// Two identical scans with 15 kaif must mark coal as scanned but raise insight only to 1.
		NoteScanner.scanItem(player, new ItemStack(Items.COAL), NoteScanner.Kind.ITEM);
		NoteScanner.scanItem(player, new ItemStack(Items.COAL), NoteScanner.Kind.ITEM);
		helper.assertTrue(PlayerMagicData.isScanned(player, "quasium:coal"), "coal should be scanned");
		helper.assertTrue(PlayerMagicData.getInsight(player) == 1, "insight only for the first scan, got " + PlayerMagicData.getInsight(player));
		helper.succeed();
	}
}
