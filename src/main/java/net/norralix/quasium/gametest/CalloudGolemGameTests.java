/*
 * Game tests for the golem's upkeep work: lighting coal in calloud hookahs, pulling coal from a
 * chest at a fill mark, attacking at a heat mark, and refilling an ashy hookah bowl from a tobacco
 * chest. Each test lays a stone floor, places hookahs and chests through the helpers below, spawns
 * a golem with a given coal stack, and binds it to a mark block when the job needs one. Then
 * succeedWhen re-runs its assertions every tick until all pass or the timeout fails the test. Each
 * success lambda discards the golem last, so that only happens once every assertion has passed.
 */
package net.norralix.quasium.gametest;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.golem.CalloudGolemEntity;
import net.norralix.quasium.golem.CalloudGolems;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.item.ModItems;

/**
 * With the class-name prefix turned off, every test loads the plain "empty" structure rather than
 * one named after this class.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class CalloudGolemGameTests {

	private static final String TEMPLATE = "empty";

	private CalloudGolemGameTests() {
	}

	/**
	 * Covers relative x and z from 0 to 8 at y 0, so spawns and blocks at y 1 stand on stone.
	 */
	private static void floor(GameTestHelper helper) {
		for (int x = 0; x < 9; x++) {
			for (int z = 0; z < 9; z++) {
				helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
			}
		}
	}

	/**
	 * Builds a ring of fences at y 1 around the border of the 9 by 9 floor; each corner is set
	 * twice, which changes nothing.
	 */
	private static void fenceTheFloor(GameTestHelper helper) {
		for (int i = 0; i < 9; i++) {
			for (BlockPos edge : List.of(new BlockPos(i, 1, 0), new BlockPos(i, 1, 8), new BlockPos(0, 1, i), new BlockPos(8, 1, i))) {
				helper.setBlock(edge, Blocks.OAK_FENCE);
			}
		}
	}

	/**
	 * Spawns the golem standing on the floor at y 1 and gives it the coal stack; callers pass
	 * ItemStack.EMPTY for a golem that starts with no coal.
	 */
	private static CalloudGolemEntity golem(GameTestHelper helper, int x, int z, ItemStack coal) {
		CalloudGolemEntity golem = helper.spawn(CalloudGolems.CALLOUD_GOLEM.get(), new BlockPos(x, 1, z));
		golem.addCoal(coal);
		return golem;
	}

	/**
	 * Builds a hookah whose calloud in slot 0 holds one MM_22 coal with full ticks.
	 * heatingProgress is 0 for a cold, cooling hookah and 100 for one that is still hot.
	 */
	private static HookahBlockEntity hookah(GameTestHelper helper, BlockPos pos, float heatingProgress) {
		helper.setBlock(pos, ModBlocks.HOOKAH_BLOCK.get());
		HookahBlockEntity hookah = (HookahBlockEntity) helper.getBlockEntity(pos);

		ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
		ModDataComponents.CharcoalData coal = new ModDataComponents.CharcoalData(
			ModDataComponents.CharcoalSize.MM_22,
			ModDataComponents.CharcoalSize.MM_22.getMaxTicks(),
			heatingProgress
		);
		calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(List.of(coal), List.of()));
		hookah.getItemHandler().setStackInSlot(0, calloud);

		return hookah;
	}

	/**
	 * Puts a bowl in hookah slot 1 that has no tobacco groups and has slots 0, 1 and 2 marked
	 * burned; the refill tests expect these 3 slots to come back as 3 burned tobacco items.
	 */
	private static HookahBlockEntity ashyBowl(GameTestHelper helper, BlockPos pos) {
		helper.setBlock(pos, ModBlocks.HOOKAH_BLOCK.get());
		HookahBlockEntity hookah = (HookahBlockEntity) helper.getBlockEntity(pos);

		ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
		bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(
			List.of(),
			Map.of(),
			Set.of(0, 1, 2),
			true
		));
		hookah.getItemHandler().setStackInSlot(1, bowl);

		return hookah;
	}

	/**
	 * The fill mark sits at (2,1,5) with the chest directly south at (2,1,6), holding one mint
	 * tobacco pack in slot 0. The golem is bound to the mark, not to the chest.
	 */
	private static ChestBlockEntity mintStore(GameTestHelper helper, CalloudGolemEntity golem) {
		BlockPos fill = new BlockPos(2, 1, 5);
		helper.setBlock(fill, MarkBlocks.FILL_MARK.get());
		helper.setBlock(fill.south(), Blocks.CHEST);
		ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(fill.south());
		chest.setItem(0, new ItemStack(ModItems.MINT_TOBACCO.get()));

		GolemTestKit.bind(helper, golem, fill);

		return chest;
	}

	/**
	 * Reads the bowl component from hookah slot 1 on each call, so it reflects the golem's latest
	 * changes.
	 */
	private static ModDataComponents.HookahBowlContents bowl(HookahBlockEntity hookah) {
		return hookah.getItemHandler().getStackInSlot(1).get(ModDataComponents.HOOKAH_BOWL_CONTENTS.get());
	}

	/**
	 * Falls back to 0 when the pack has no weight component; the paused test expects a fresh pack
	 * to read 30.
	 */
	private static int packGrams(ChestBlockEntity chest) {
		return chest.getItem(0).getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0);
	}

	private static ModDataComponents.CalloudData calloud(HookahBlockEntity hookah) {
		return hookah.getItemHandler().getStackInSlot(0).get(ModDataComponents.CALLOUD_CONTENTS.get());
	}

	/**
	 * The cold hookah should gain the golem's coal and be lit, while the hot one at heat 100
	 * should be left alone.
	 */
	@GameTest(template = TEMPLATE, timeoutTicks = 300)
	public static void golemLightsCoalInCoolingHookah(GameTestHelper helper) {
		floor(helper);

		HookahBlockEntity cold = hookah(helper, new BlockPos(5, 1, 5), 0.0F);
		HookahBlockEntity hot = hookah(helper, new BlockPos(1, 1, 6), 100.0F);
		CalloudGolemEntity golem = golem(helper, 1, 1, new ItemStack(ModItems.CHARCOAL_25.get(), 2));

		helper.succeedWhen(() -> {
			// The calloud starts with one coal, so a count of 2 means exactly one coal was added;
			// the golem's stack drops from 2 to 1.
			helper.assertTrue(calloud(cold).charcoalCount() == 2, "cooling calloud holds " + calloud(cold).charcoalCount() + " coal");
			helper.assertTrue(calloud(cold).totalHeat() > 1.0F, "the new coal is not lit, heat " + calloud(cold).totalHeat());
			helper.assertTrue(golem.coalCount() == 1, "golem should spend one coal, holds " + golem.coalCount());

			helper.assertTrue(calloud(hot).charcoalCount() == 1, "golem fed a hookah that was still hot");
			golem.discard();
		});
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 300)
	public static void golemRelightsFullCalloudForFree(GameTestHelper helper) {
		floor(helper);

		// The calloud is replaced with two cold MM_27 coals, which the test treats as full.
		BlockPos pos = new BlockPos(5, 1, 5);
		HookahBlockEntity full = hookah(helper, pos, 0.0F);
		ItemStack calloudStack = full.getItemHandler().getStackInSlot(0);
		ModDataComponents.CharcoalData cold = new ModDataComponents.CharcoalData(
			ModDataComponents.CharcoalSize.MM_27,
			ModDataComponents.CharcoalSize.MM_27.getMaxTicks(),
			0.0F
		);
		calloudStack.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(List.of(cold, cold), List.of()));

		CalloudGolemEntity golem = golem(helper, 1, 1, new ItemStack(ModItems.CHARCOAL_25.get(), 1));

		helper.succeedWhen(() -> {
			helper.assertTrue(calloud(full).charcoalCount() == 2, "a full calloud should keep its 2 coals");
			helper.assertTrue(calloud(full).totalHeat() > 1.0F, "the golem should relight a cold coal, heat " + calloud(full).totalHeat());
			// The golem starts with 1 coal and must still hold 1, so the relight has to happen
			// without adding coal.
			helper.assertTrue(golem.coalCount() == 1, "relighting should not cost coal, golem holds " + golem.coalCount());
			golem.discard();
		});
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 300)
	public static void golemTakesCoalFromChestAtFillMark(GameTestHelper helper) {
		floor(helper);

		// The chest is one block east of the fill mark, at (6,1,5).
		BlockPos fill = new BlockPos(5, 1, 5);
		helper.setBlock(fill, MarkBlocks.FILL_MARK.get());

		BlockPos chestPos = new BlockPos(6, 1, 5);
		helper.setBlock(chestPos, Blocks.CHEST);
		ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(chestPos);
		// Dirt in slot 0 checks that the golem takes only coal: all 5 coals must leave slot 1
		// while the 3 dirt stay.
		chest.setItem(0, new ItemStack(Items.DIRT, 3));
		chest.setItem(1, new ItemStack(ModItems.CHARCOAL_25.get(), 5));

		CalloudGolemEntity golem = golem(helper, 1, 1, ItemStack.EMPTY);
		GolemTestKit.bind(helper, golem, fill);

		helper.succeedWhen(() -> {
			helper.assertTrue(golem.coalCount() == 5, "golem took " + golem.coalCount() + " coal");
			helper.assertTrue(chest.getItem(1).isEmpty(), "coal is still in the chest");
			helper.assertTrue(chest.getItem(0).getCount() == 3, "golem must leave the dirt alone");
			golem.discard();
		});
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 300)
	public static void golemSetsZombieOnFire(GameTestHelper helper) {
		floor(helper);

		BlockPos heat = new BlockPos(3, 1, 4);
		helper.setBlock(heat, MarkBlocks.HEAT_MARK.get());

		CalloudGolemEntity golem = golem(helper, 2, 4, new ItemStack(ModItems.CHARCOAL_22.get()));
		GolemTestKit.bind(helper, golem, heat);

		// The zombie has no AI, so it stays at (6,1,4) as a target. In vanilla, a helmet stops a
		// zombie from burning in daylight, so any fire has to come from the golem.
		Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(6, 1, 4));
		zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
		// Setting the target directly starts the fight without waiting for the golem to find the
		// zombie itself.
		golem.setTarget(zombie);

		helper.succeedWhen(() -> {
			helper.assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "golem never hit the zombie");
			helper.assertTrue(zombie.isOnFire(), "zombie is not burning");
			golem.discard();
			zombie.discard();
		});
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 400)
	public static void golemRefillsAnEmptyBowlFromTheChest(GameTestHelper helper) {
		floor(helper);

		HookahBlockEntity hookah = ashyBowl(helper, new BlockPos(6, 1, 2));

		CalloudGolemEntity golem = golem(helper, 1, 1, ItemStack.EMPTY);
		ChestBlockEntity chest = mintStore(helper, golem);

		helper.succeedWhen(() -> {
			ModDataComponents.HookahBowlContents contents = bowl(hookah);
			// The 3 burned slots must be cleared and the bowl filled to 15 slots from the 30 g
			// pack, which leaves 15 g in the pack.
			helper.assertTrue(contents.filledSlotCount() == 15,
				"the bowl should hold 15 g, holds " + contents.filledSlotCount());
			helper.assertTrue(contents.groups().size() == 1 && contents.groups().get(0).flavor().equals("mint"), "one kind only, the mint");
			helper.assertTrue(contents.burnedSlots().isEmpty(), "the ash should leave the bowl");
			// Checks that the hookah's own total weight picks up the new bowl contents, not just
			// the item component.
			helper.assertTrue(hookah.getTotalTobaccoWeight() == 3750,
				"the hookah should see the new tobacco");

			helper.assertTrue(packGrams(chest) == 15, "the pack should give 15 of its 30 g, has " + packGrams(chest));
			helper.assertTrue(chest.countItem(ModItems.BURNED_TOBACCO.get()) == 3, "the 3 g of ash go back to the chest");
			golem.discard();
		});
	}

	@GameTest(template = TEMPLATE, timeoutTicks = 600)
	public static void pausedGolemLeavesTheBowlUntilResumed(GameTestHelper helper) {
		floor(helper);
		// The fence ring keeps the golem inside the floor area while it waits.
		fenceTheFloor(helper);

		HookahBlockEntity hookah = ashyBowl(helper, new BlockPos(6, 1, 2));

		CalloudGolemEntity golem = golem(helper, 1, 1, ItemStack.EMPTY);
		ChestBlockEntity chest = mintStore(helper, golem);

		// Pauses refilling before the first tick; calling toggleRefill a second time later resumes
		// it.
		golem.toggleRefill();

		// After 160 ticks the bowl and the pack must both be unchanged. A failed assertion here
		// fails the test, and only a passing check resumes the golem.
		helper.runAfterDelay(160L, () -> {
			helper.assertTrue(bowl(hookah).filledSlotCount() == 0 && bowl(hookah).burnedSlots().size() == 3,
				"a paused golem must leave the bowl alone");
			helper.assertTrue(packGrams(chest) == 30, "a paused golem must not take tobacco");

			golem.toggleRefill();
		});

		helper.succeedWhen(() -> {
			// Requiring refillPaused to be false means success cannot count until the delayed
			// resume has run.
			helper.assertTrue(!golem.refillPaused() && bowl(hookah).filledSlotCount() == 15,
				"once resumed the golem refills, bowl " + bowl(hookah).filledSlotCount());
			golem.discard();
		});
	}
}
