package net.norralix.quasium.smokelands.gametest;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.api.KaifComaEvent;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.smokelands.portal.SmokePortalBlock;
import net.norralix.quasium.smokelands.portal.SmokePortals;
import net.norralix.quasium.smokelands.portal.SmokeTravel;

/**
 * Game tests for the smoke portal: lighting and breaking the frame, the kaif threshold at the
 * entrance, the coma that falls through with the hook, and lighting by the ritual igniters.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokePortalGameTests
{
	private static final String TEMPLATE = "empty";
	/**
	 * Lower corner of the interior of the frame built by frame(); light() is called from this
	 * cell.
	 */
	private static final BlockPos INSIDE = new BlockPos(2, 2, 2);

	private SmokePortalGameTests()
	{
	}

	/**
	 * A 4x5 quasium frame standing in the z=2 plane, with a two by three interior.
	 *
	 * @param topLayer whether the top row of the frame is laid; without it the frame stays open
	 */
	private static void frame(GameTestHelper helper, boolean topLayer)
	{
		// The bottom row is y=1 and the top row y=5 across x 1 to 4, and the sides are x=1 and
		// x=4. That leaves an interior of x 2 to 3 and y 2 to 4.
		for (int x = 1; x <= 4; x++)
		{
			helper.setBlock(x, 1, 2, ModBlocks.QUASIUM_BLOCK.get());
			if (topLayer)
			{
				helper.setBlock(x, 5, 2, ModBlocks.QUASIUM_BLOCK.get());
			}
		}
		for (int y = 2; y <= 4; y++)
		{
			helper.setBlock(1, y, 2, ModBlocks.QUASIUM_BLOCK.get());
			helper.setBlock(4, y, 2, ModBlocks.QUASIUM_BLOCK.get());
		}
	}

	/**
	 * An open frame does not light; a closed one fills its interior with portal smoke, which falls
	 * apart once a frame block is removed.
	 */
	@GameTest(template = TEMPLATE)
	public static void frameOfFourByFiveLightsAndFallsApartWithoutIt(GameTestHelper helper)
	{
		frame(helper, false);
		// The open frame is tried first. The later call on the same spot only passes because this
		// one lit nothing.
		helper.assertFalse(SmokePortals.light(helper.getLevel(), helper.absolutePos(INSIDE)), "an open frame must not light");

		// Lays the whole frame again, which also adds the missing top row.
		frame(helper, true);
		helper.assertTrue(SmokePortals.light(helper.getLevel(), helper.absolutePos(INSIDE)), "a closed 4x5 frame lights");
		for (int x = 2; x <= 3; x++)
		{
			for (int y = 2; y <= 4; y++)
			{
				BlockState state = helper.getBlockState(new BlockPos(x, y, 2));
				// The frame runs along x in the z=2 plane, so every interior cell must carry the X
				// axis.
				helper.assertTrue(state.is(SmokePortals.PORTAL.get()) && state.getValue(SmokePortalBlock.AXIS) == Direction.Axis.X,
						"portal smoke at " + x + " " + y);
			}
		}

		// Breaking one frame block takes the whole portal with it.
		helper.setBlock(4, 3, 2, Blocks.AIR);
		// Checks both the cell next to the removed block and the far corner, so the whole portal
		// must go, not just its neighbour.
		helper.assertBlockNotPresent(SmokePortals.PORTAL.get(), new BlockPos(3, 3, 2));
		helper.assertBlockNotPresent(SmokePortals.PORTAL.get(), new BlockPos(2, 2, 2));
		helper.succeed();
	}

	/**
	 * At kaif 79 the portal refuses the player and pushes him back out; at kaif 80 he starts the
	 * passage.
	 */
	@GameTest(template = TEMPLATE)
	public static void kaifSeventyNineIsPushedOutEightyEnters(GameTestHelper helper)
	{
		frame(helper, true);
		SmokePortals.light(helper.getLevel(), helper.absolutePos(INSIDE));
		BlockPos portal = helper.absolutePos(INSIDE);
		ServerPlayer player = SmokelandsTestKit.player(helper, 2, 2, 2);
		// Shifts the player 0.2 toward +z, so being pushed back out shows as positive z movement.
		player.moveTo(player.getX(), player.getY(), player.getZ() + 0.2);

		// 79 is one below the 80 that is let through later, which pins the threshold from both
		// sides.
		PlayerKaifData.setKaifValue(player, 79);
		Optional<Component> refusal = SmokeTravel.refusal(player);
		helper.assertTrue(refusal.isPresent()
				&& refusal.get().getContents() instanceof TranslatableContents text
				&& text.getKey().equals("quasium.message.quasium_ore.low_kaif"), "kaif 79 hears that he is not in the right state");

		// Calls entityInside directly so the result does not wait on a server tick.
		helper.getLevel().getBlockState(portal).entityInside(helper.getLevel(), portal, player);
		helper.assertTrue(player.portalProcess == null, "kaif 79 does not start the passage");
		helper.assertTrue(player.getDeltaMovement().z > 0, "kaif 79 is pushed back out of the portal");

		PlayerKaifData.setKaifValue(player, 80);
		helper.assertTrue(SmokeTravel.refusal(player).isEmpty(), "kaif 80 is let through");
		helper.getLevel().getBlockState(portal).entityInside(helper.getLevel(), portal, player);
		helper.assertTrue(player.portalProcess != null, "kaif 80 starts the passage");
		helper.succeed();
	}

	/** A coma alone does not open the portal; a coma with the Smokeland hook falls through even at negative kaif. */
	@GameTest(template = TEMPLATE)
	public static void comaWithTheHookFallsThrough(GameTestHelper helper)
	{
		// The same player is used for both coma posts. Kaif -50 is far below 80, so only the coma
		// with the hook can let him in.
		ServerPlayer player = SmokelandsTestKit.player(helper, 2, 2, 2);
		PlayerKaifData.setKaifValue(player, -50);

		NeoForge.EVENT_BUS.post(new KaifComaEvent(player, 20 * 30));
		helper.assertTrue(SmokeTravel.inComa(player), "the coma is remembered");
		helper.assertTrue(SmokeTravel.refusal(player).isPresent(), "a coma without the hook does not open the portal");

		player.getInventory().add(new ItemStack(MindRegistry.SMOKELAND_HOOK.get()));
		// The coma is posted again with the hook now in the inventory, so fallsThrough is checked
		// after an event that saw the hook.
		NeoForge.EVENT_BUS.post(new KaifComaEvent(player, 20 * 30));
		helper.assertTrue(SmokeTravel.fallsThrough(player), "the coma with the hook falls through");
		helper.assertTrue(SmokeTravel.refusal(player).isEmpty(), "the coma with the hook passes the portal at kaif -50");
		helper.succeed();
	}

	/**
	 * Both igniters light the frame when its bottom edge is right-clicked; only the activator is
	 * used up.
	 */
	@GameTest(template = TEMPLATE)
	public static void ritualCoalAndActivatorLightTheFrame(GameTestHelper helper)
	{
		BlockPos bottom = helper.absolutePos(new BlockPos(2, 1, 2));
		// The player stands at z=1 in front of the frame and clicks the top face of its bottom
		// edge.
		ServerPlayer player = SmokelandsTestKit.player(helper, 2, 2, 1);

		// Coal goes first and stays in hand. The activator goes second and is expected to be used
		// up.
		for (Item igniter : List.of(RitualRegistry.ETERNAL_COAL.get(), RitualRegistry.SMOKE_PORTAL_ACTIVATOR.get()))
		{
			// Rebuilds the frame block that the previous pass removed.
			frame(helper, true);
			player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(igniter));
			NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, bottom,
					new BlockHitResult(Vec3.atCenterOf(bottom), Direction.UP, bottom, false)));

			helper.assertBlockPresent(SmokePortals.PORTAL.get(), INSIDE);
			boolean burnsOut = igniter == RitualRegistry.SMOKE_PORTAL_ACTIVATOR.get();
			helper.assertTrue(player.getMainHandItem().isEmpty() == burnsOut,
					igniter + " should " + (burnsOut ? "" : "not ") + "burn out");

			// breaking the frame removes the portal before the next igniter is tried
			helper.setBlock(1, 2, 2, Blocks.AIR);
			// Ensures the next igniter must light a fresh portal rather than find the old one.
			helper.assertBlockNotPresent(SmokePortals.PORTAL.get(), INSIDE);
		}
		helper.succeed();
	}
}
