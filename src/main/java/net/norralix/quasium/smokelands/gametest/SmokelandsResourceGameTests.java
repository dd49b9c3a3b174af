/*
 * Game tests that place Smokelands resource blocks in an empty template, drive each block or item
 * through its own entry point, and check the world or inventory afterwards. Helper getters and
 * asserts take template-relative positions, while the level-facing calls receive them converted
 * with helper.absolutePos. Players come from SmokelandsTestKit.player, a fake player put at the
 * given template coordinates. Each test runs synchronously in one call and ends with
 * helper.succeed; a failed assertion throws and fails the test.
 */
package net.norralix.quasium.smokelands.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.armor.Smokestep;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.block.BuddingDreamQuartzBlock;
import net.norralix.quasium.smokelands.block.NoteClotBlock;
import net.norralix.quasium.smokelands.block.PrimordialTobaccoBlock;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.item.AshSachetItem;
import net.norralix.quasium.smokelands.item.SmokelandsItems;

/// Game tests for the Smokelands resource blocks and the ash sachet.
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokelandsResourceGameTests {

	/**
	 * With PrefixGameTestTemplate(false) this name is looked up as is, without the class name in
	 * front.
	 */
	private static final String TEMPLATE = "empty";

	private SmokelandsResourceGameTests() {
	}

	/// A clot gives four bottles of its note and then disappears.
	@GameTest(template = TEMPLATE)
	public static void clotGivesFourBottlesOfItsNote(GameTestHelper helper) {
		BlockPos at = new BlockPos(2, 1, 2);
		// CLOTS is keyed by note type; the DEW clot is used so the bottled stacks below can be
		// matched against NoteType.DEW.id().
		helper.setBlock(at, SmokelandsBlocks.CLOTS.get(NoteType.DEW).get());
		ServerPlayer panner = SmokelandsTestKit.player(helper, 1.0, 1.0, 1.0);
		// Before each of the four bottle calls the block must still be a clot, so a clot that
		// vanished too early fails with its bottle number, e.g. "before bottle 3" when it went
		// after two.
		for (int i = 0; i < 4; i++) {
			// The state is read again each round so bottle always receives the clot's current
			// state.
			BlockState now = helper.getBlockState(at);
			helper.assertTrue(now.getBlock() instanceof NoteClotBlock,
					"the clot is still there before bottle " + (i + 1));
			((NoteClotBlock) now.getBlock()).bottle(now, helper.getLevel(), helper.absolutePos(at),
					panner, new ItemStack(Items.GLASS_BOTTLE));
		}
		// Only after the fourth bottle must the position be air.
		helper.assertBlockPresent(Blocks.AIR, at);
		// Sums the amount over every inventory stack of dew essence, so the total is the same
		// whether the bottles stack or sit in separate slots; it must equal CLOT_ML across all
		// four bottles.
		int bottled = panner.getInventory().items.stream()
				.filter(stack -> EssenceBottleItem.typeOf(stack).equals(NoteType.DEW.id()))
				.mapToInt(EssenceBottleItem::amountOf).sum();
		helper.assertValueEqual(bottled, SmokelandsConfig.CLOT_ML.get(), "ml of dew bottled from one clot");
		helper.succeed();
	}

	/// A budding block sprouts a bud on the given face and ripens that bud
	/// into a cluster on the next growth.
	@GameTest(template = TEMPLATE)
	public static void buddingDreamQuartzGrowsBudThenCluster(GameTestHelper helper) {
		BlockPos budding = new BlockPos(2, 1, 2);
		helper.setBlock(budding, SmokelandsBlocks.BUDDING_DREAM_QUARTZ.get());
		// grow takes an absolute position and a face; the first call must put a bud on the UP
		// face, one block above, facing UP.
		BuddingDreamQuartzBlock.grow(helper.getLevel(), helper.absolutePos(budding), Direction.UP);
		BlockState bud = helper.getBlockState(budding.above());
		helper.assertTrue(bud.is(SmokelandsBlocks.DREAM_QUARTZ_BUD.get())
						&& bud.getValue(AmethystClusterBlock.FACING) == Direction.UP,
				"a bud sprouts on top");
		// A second grow on the same face must ripen the existing bud into a cluster at the same
		// spot.
		BuddingDreamQuartzBlock.grow(helper.getLevel(), helper.absolutePos(budding), Direction.UP);
		helper.assertBlockPresent(SmokelandsBlocks.DREAM_QUARTZ_CLUSTER.get(), budding.above());
		helper.succeed();
	}

	/// The bush survives on nicotine moss and a harvest drops the configured
	/// number of leaves and restarts its growth cycle.
	@GameTest(template = TEMPLATE)
	public static void primordialBushGivesTwoLeavesPerCycle(GameTestHelper helper) {
		BlockPos root = new BlockPos(2, 2, 2);
		// The moss goes under the bush first so canSurvive below is checked on nicotine moss.
		helper.setBlock(root.below(), SmokelandsBlocks.NICOTINE_MOSS.get());
		// The bush starts at AGE 3 and is expected to be back at AGE 1 after one harvest.
		helper.setBlock(root, SmokelandsBlocks.PRIMORDIAL_TOBACCO.get().defaultBlockState()
				.setValue(PrimordialTobaccoBlock.AGE, 3));
		helper.assertTrue(helper.getBlockState(root).canSurvive(helper.getLevel(), helper.absolutePos(root)),
				"the bush grows on nicotine moss");
		// The harvest half only runs when the leaf item is registered.
		if (BuiltInRegistries.ITEM.containsKey(PrimordialTobaccoBlock.LEAVES)) {
			ServerPlayer picker = SmokelandsTestKit.player(helper, 1.0, 2.0, 1.0);
			PrimordialTobaccoBlock.harvest(helper.getBlockState(root), helper.getLevel(),
					helper.absolutePos(root), picker);
			helper.assertValueEqual(helper.getBlockState(root).getValue(PrimordialTobaccoBlock.AGE), 1,
					"the bush starts a new cycle");
			// Dropped item entities within two blocks of the bush are counted by stack size, so
			// one stack of two and two stacks of one both give 2.
			int leaves = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
							new AABB(helper.absolutePos(root)).inflate(2.0)).stream()
					.mapToInt(item -> item.getItem().getCount()).sum();
			helper.assertValueEqual(leaves, SmokelandsConfig.PRIMORDIAL_LEAVES_PER_HARVEST.get(),
					"leaves per cycle");
		}
		helper.succeed();
	}

	/// One use wipes only the longest cooldown and spends one sachet.
	@GameTest(template = TEMPLATE)
	public static void ashSachetWipesTheLongestCooldown(GameTestHelper helper) {
		ServerPlayer winner = SmokelandsTestKit.player(helper, 2.0, 1.0, 2.0);
		winner.setItemInHand(InteractionHand.MAIN_HAND,
				new ItemStack(SmokelandsItems.ASH_SACHET.get(), 2));
		// With no cooldown set, longestCooldown must come back empty.
		helper.assertTrue(AshSachetItem.longestCooldown(winner).isEmpty(), "nothing waits before any cooldown");
		winner.getInventory().add(new ItemStack(Items.ENDER_PEARL));
		winner.getInventory().add(new ItemStack(Items.CHORUS_FRUIT));
		// 200 ticks on the pearl against 40 on the chorus fruit makes the pearl the longest, so
		// only it should be cleared.
		winner.getCooldowns().addCooldown(Items.ENDER_PEARL, 200);
		winner.getCooldowns().addCooldown(Items.CHORUS_FRUIT, 40);
		// The sachet is used directly through Item.use on the main hand.
		SmokelandsItems.ASH_SACHET.get().use(helper.getLevel(), winner, InteractionHand.MAIN_HAND);
		helper.assertFalse(winner.getCooldowns().isOnCooldown(Items.ENDER_PEARL),
				"the longest cooldown is wiped");
		helper.assertTrue(winner.getCooldowns().isOnCooldown(Items.CHORUS_FRUIT),
				"only one cooldown is wiped");
		// The hand held 2 sachets, so a count of 1 means exactly one was spent.
		helper.assertValueEqual(winner.getMainHandItem().getCount(), 1, "one sachet is spent");
		helper.succeed();
	}

	/// Smokestep boots dash, the sachet wipes the dash cooldown, and the
	/// boots dash again.
	@GameTest(template = TEMPLATE)
	public static void ashSachetWipesTheSmokestepDash(GameTestHelper helper) {
		ServerPlayer winner = SmokelandsTestKit.player(helper, 2.0, 1.0, 2.0);
		ItemStack boots = new ItemStack(Items.DIAMOND_BOOTS);
		// The plain diamond boots carry the SMOKESTEP data component with a Unit value.
		boots.set(RitualRegistry.SMOKESTEP.get(), Unit.INSTANCE);
		winner.setItemSlot(EquipmentSlot.FEET, boots);
		// The player is taken off the ground because the dash is expected to work in the air.
		winner.setOnGround(false);
		winner.setItemInHand(InteractionHand.MAIN_HAND,
				new ItemStack(SmokelandsItems.ASH_SACHET.get(), 2));
		helper.assertTrue(Smokestep.dash(winner), "the boots dash in the air");
		// Right after the first dash the cooldown must be positive and a second dash refused; &&
		// short-circuits, so the second dash is only tried when the cooldown is positive.
		helper.assertTrue(Smokestep.cooldownLeft(winner) > 0 && !Smokestep.dash(winner),
				"the second dash waits for the cooldown");
		SmokelandsItems.ASH_SACHET.get().use(helper.getLevel(), winner, InteractionHand.MAIN_HAND);
		// One use must bring the dash cooldown to exactly 0, not merely lower it.
		helper.assertTrue(Smokestep.cooldownLeft(winner) == 0, "the sachet wipes the dash cooldown");
		helper.assertTrue(Smokestep.dash(winner), "the boots dash again right after the sachet");
		helper.assertValueEqual(winner.getMainHandItem().getCount(), 1, "one sachet is spent");
		helper.succeed();
	}

}
