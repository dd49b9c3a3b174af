/*
 * Game tests that play the golem staff the way a player would, using fake keepers, and then check
 * what each golem can see or where items end up. Each test lays the stone floor, spawns clay
 * golems one block above it and places mark blocks. It then uses staff clicks. A right-click on a
 * golem picks it, and the next plain click on a mark binds that golem to the mark. A sneaking
 * click on a mark followed by a click on a chest links the two. Results are read back through
 * SmokeMarks.near, the mark's block entity or chest contents, always comparing against absolute
 * positions.
 */
package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.MarkType;
import net.norralix.quasium.golem.SmokeMarkBlockEntity;
import net.norralix.quasium.golem.SmokeMarks;

/** Staff bindings, mark ownership and chest links, end to end. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemStaffGameTests {
	/**
	 * Structure shared by every test here; with template prefixing turned off, the name is looked
	 * up as written rather than prefixed with the class name.
	 */
	private static final String TEMPLATE = "empty";

	private GolemStaffGameTests() {
	}

	/**
	 * Spawns at y 1 so the golem stands on the stone that floor() lays at y 0; x and z are
	 * relative to the test structure.
	 */
	private static ClayGolemEntity golem(GameTestHelper helper, int x, int z) {
		return helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(x, 1, z));
	}

	/**
	 * Passes the golem's UUID so the lookup can tell marks bound to this golem from the rest; the
	 * 32-block range covers the whole 9x9 test floor.
	 */
	private static List<BlockPos> harvestMarks(GameTestHelper helper, ClayGolemEntity golem) {
		return SmokeMarks.near(helper.getLevel(), golem.blockPosition(), 32, MarkType.HARVEST, golem.getUUID());
	}

	/**
	 * Two golems and two harvest marks, with only the mark at (2,1,6) bound to the first golem.
	 * Bound marks must be private, unbound marks must be ignored, and a second click must release
	 * the binding.
	 */
	@GameTest(template = TEMPLATE)
	public static void boundMarkIsPrivateToItsGolem(GameTestHelper helper) {
		GolemTestKit.floor(helper);
		ClayGolemEntity mine = golem(helper, 2, 2);
		ClayGolemEntity other = golem(helper, 6, 2);
		BlockPos bound = new BlockPos(2, 1, 6);
		helper.setBlock(bound, MarkBlocks.HARVEST_MARK.get());
		helper.setBlock(new BlockPos(6, 1, 6), MarkBlocks.HARVEST_MARK.get());
		ServerPlayer keeper = GolemTestKit.keeper(helper);
		// Picking the golem first is what makes the following mark click bind to it.
		keeper.interactOn(mine, InteractionHand.MAIN_HAND);
		GolemTestKit.click(helper, keeper, bound, false);
		// Comparing the whole list also proves that the unbound mark at (6,1,6) is left out, not
		// just that the bound one is present.
		helper.assertTrue(harvestMarks(helper, mine).equals(List.of(helper.absolutePos(bound))),
				"a golem with a bound mark should use only it, got " + harvestMarks(helper, mine));
		helper.assertTrue(harvestMarks(helper, other).isEmpty(),
				"another golem must skip both the mark bound to someone else and the unbound one, got "
						+ harvestMarks(helper, other));
		// The same click with the same golem still picked is expected to undo the binding, leaving
		// the mark bound to nobody.
		GolemTestKit.click(helper, keeper, bound, false);
		helper.assertTrue(harvestMarks(helper, other).isEmpty() && harvestMarks(helper, mine).isEmpty(),
				"an unbound mark belongs to nobody, no golem works with it");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void strangersCannotPickOrBind(GameTestHelper helper) {
		GolemTestKit.floor(helper);
		ClayGolemEntity golem = golem(helper, 2, 2);
		ClayGolemEntity strangersGolem = golem(helper, 6, 2);
		BlockPos post = new BlockPos(4, 1, 6);
		helper.setBlock(post, MarkBlocks.GUARD_MARK.get());
		ServerPlayer keeper = GolemTestKit.keeper(helper);
		// A second keeper() call gets a fresh random UUID, so this is a different player holding
		// its own staff.
		ServerPlayer stranger = GolemTestKit.keeper(helper);
		keeper.interactOn(golem, InteractionHand.MAIN_HAND);
		helper.assertTrue(golem.isOwnedBy(keeper), "the first staff click claims an ownerless golem");
		stranger.interactOn(golem, InteractionHand.MAIN_HAND);
		// A successful pick is expected to leave the STAFF_GOLEM component on the clicker's staff,
		// so its absence shows the pick was refused.
		helper.assertTrue(!stranger.getMainHandItem().has(MarkBlocks.STAFF_GOLEM.get()),
				"a stranger cannot pick someone else's golem");
		GolemTestKit.click(helper, keeper, post, false);
		// Fetched once; later asserts read this same object, so they see whatever the stranger's
		// clicks changed.
		SmokeMarkBlockEntity mark = (SmokeMarkBlockEntity) helper.getBlockEntity(post);
		helper.assertTrue(mark.isOwnedBy(keeper) && mark.golems().contains(golem.getUUID()),
				"the keeper binds his golem and owns the mark");
		// Copies the keeper's staff, picked golem included, so the only difference from the
		// keeper's own click is who clicks.
		stranger.setItemInHand(InteractionHand.MAIN_HAND, keeper.getMainHandItem().copy());
		GolemTestKit.click(helper, stranger, post, false);
		helper.assertTrue(mark.golems().contains(golem.getUUID()),
				"a stranger with the keeper's staff must not unbind his golem");
		// A fresh staff used to pick the stranger's own golem, so the next click tries to bind a
		// golem the stranger really owns.
		stranger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
		stranger.interactOn(strangersGolem, InteractionHand.MAIN_HAND);
		GolemTestKit.click(helper, stranger, post, false);
		helper.assertTrue(!mark.golems().contains(strangersGolem.getUUID()),
				"a stranger must not bind his golem to someone else's mark");
		helper.succeed();
	}

	/**
	 * The 800-tick timeout leaves time for the golem to walk to the far chest and unload.
	 */
	@GameTest(template = TEMPLATE, timeoutTicks = 800)
	public static void storageMarkFillsOnlyItsLinkedChest(GameTestHelper helper) {
		GolemTestKit.floor(helper);
		BlockPos fill = new BlockPos(2, 1, 4);
		// A chest right next to the fill mark, used to prove that items go to the linked chest and
		// not simply the nearest one.
		BlockPos beside = new BlockPos(1, 1, 4);
		BlockPos linked = new BlockPos(6, 1, 4);
		helper.setBlock(fill, MarkBlocks.FILL_MARK.get());
		helper.setBlock(beside, Blocks.CHEST);
		helper.setBlock(linked, Blocks.CHEST);
		ServerPlayer keeper = GolemTestKit.keeper(helper);
		// Shift-click the fill mark, then click the far chest to link it.
		GolemTestKit.click(helper, keeper, fill, true);
		GolemTestKit.click(helper, keeper, linked, false);
		SmokeMarkBlockEntity mark = (SmokeMarkBlockEntity) helper.getBlockEntity(fill);
		// Links are stored as absolute positions, so the relative chest position is converted
		// before comparing.
		helper.assertTrue(mark.links().equals(List.of(helper.absolutePos(linked))),
				"the staff should link the far chest to the fill mark");
		// Spawned only after the link exists, between the two chests.
		ClayGolemEntity golem = golem(helper, 4, 2);
		keeper.interactOn(golem, InteractionHand.MAIN_HAND);
		GolemTestKit.click(helper, keeper, fill, false);
		// Puts 16 wheat straight into cargo slot 0 (simulate false, so it is really inserted),
		// giving the golem something to store without any harvesting.
		golem.cargo().insertItem(0, new ItemStack(Items.WHEAT, 16), false);
		// The check reruns each tick until both chests hold the expected counts or the timeout
		// ends the test.
		helper.succeedWhen(() -> {
			ChestBlockEntity store = (ChestBlockEntity) helper.getBlockEntity(linked);
			ChestBlockEntity neighbour = (ChestBlockEntity) helper.getBlockEntity(beside);
			helper.assertTrue(store.countItem(Items.WHEAT) == 16,
					"the linked chest holds " + store.countItem(Items.WHEAT) + " wheat");
			helper.assertTrue(neighbour.countItem(Items.WHEAT) == 0,
					"the chest beside the mark must stay empty");
		});
	}

	/**
	 * Placing a mark while the staff with a picked golem sits in the off hand binds the new
	 * mark to that golem and records who placed it.
	 */
	@GameTest(template = TEMPLATE)
	public static void placingAMarkWithTheStaffInTheOffHandBindsIt(GameTestHelper helper) {
		GolemTestKit.floor(helper);
		ClayGolemEntity golem = golem(helper, 2, 2);
		ServerPlayer keeper = GolemTestKit.keeper(helper);
		keeper.interactOn(golem, InteractionHand.MAIN_HAND);
		keeper.setItemInHand(InteractionHand.OFF_HAND, keeper.getMainHandItem());
		keeper.setItemInHand(InteractionHand.MAIN_HAND,
				new ItemStack(MarkBlocks.HARVEST_MARK_ITEM.get()));
		GolemTestKit.click(helper, keeper, new BlockPos(5, 0, 5), false);
		BlockPos placed = new BlockPos(5, 1, 5);
		helper.assertBlockPresent(MarkBlocks.HARVEST_MARK.get(), placed);
		SmokeMarkBlockEntity mark = (SmokeMarkBlockEntity) helper.getBlockEntity(placed);
		helper.assertTrue(mark.isOwnedBy(keeper), "a placed mark should remember who placed it");
		helper.assertTrue(mark.golems().contains(golem.getUUID()),
				"the staff in the other hand should bind the new mark to the picked golem");
		helper.assertTrue(harvestMarks(helper, golem).equals(List.of(helper.absolutePos(placed))),
				"the golem should see the new mark as its own");
		helper.succeed();
	}
}
