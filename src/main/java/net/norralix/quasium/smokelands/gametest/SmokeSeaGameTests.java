package net.norralix.quasium.smokelands.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.block.SmolderBlock;
import net.norralix.quasium.smokelands.fluid.SmokeFluids;
import net.norralix.quasium.smokelands.fluid.SmokeSea;

/**
 * Game tests for the smoke sea and smolder: at kaif 65 a player stands on the smoke, at 50 he falls
 * through, sinks and loses kaif, and smolder drains kaif without dealing damage.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokeSeaGameTests
{
	private static final String TEMPLATE = "empty";

	private SmokeSeaGameTests()
	{
	}

	/**
	 * At kaif 65 the surface smoke has a collision shape. At 50 it has none, and the player sinks
	 * and loses kaif.
	 */
	@GameTest(template = TEMPLATE)
	public static void seaHoldsAtSixtyFiveAndSwallowsAtFifty(GameTestHelper helper)
	{
		// A 3x3 pool of smoke, two blocks deep.
		for (int x = 1; x <= 3; x++)
		{
			for (int z = 1; z <= 3; z++)
			{
				for (int y = 1; y <= 2; y++)
				{
					// Fills y 1 to 2, so y=2 is the top layer and the player at y=3 stands on it.
					helper.setBlock(x, y, z, SmokeFluids.BLOCK.get());
				}
			}
		}
		// the player stands just above the surface of the pool
		ServerPlayer player = SmokelandsTestKit.player(helper, 2, 3, 2);
		BlockPos surface = helper.absolutePos(new BlockPos(2, 2, 2));
		BlockState smoke = helper.getLevel().getBlockState(surface);

		PlayerKaifData.setKaifValue(player, 65);
		// The shape is asked with the player's own context, so it follows his kaif and not the
		// block alone.
		helper.assertFalse(smoke.getCollisionShape(helper.getLevel(), surface, CollisionContext.of(player)).isEmpty(),
				"kaif 65 should stand on the smoke");
		helper.assertTrue(SmokeSea.walking(player), "kaif 65 on the surface counts as walking on the sea");
		SmokeSea.tick(player);
		// Walking on the surface costs no kaif on a tick.
		helper.assertValueEqual(PlayerKaifData.getKaifValue(player), 65, "kaif of a player walking on the sea");

		PlayerKaifData.setKaifValue(player, 50);
		// The same block state is asked again; only the player's kaif changed.
		helper.assertTrue(smoke.getCollisionShape(helper.getLevel(), surface, CollisionContext.of(player)).isEmpty(),
				"kaif 50 should fall through the smoke");

		// Inside the smoke the player sinks, can drown and loses kaif each second.
		SmokelandsTestKit.place(helper, player, 2, 1, 2);
		helper.assertTrue(SmokeSea.sinking(player), "kaif 50 inside the smoke is sinking");
		helper.assertTrue(SmokeFluids.TYPE.get().canDrownIn(player), "a sinking player can drown");

		// One tick call counts as one second of drain. With a config of 5, kaif goes from 50 to
		// 45.
		SmokeSea.tick(player);
		helper.assertValueEqual(PlayerKaifData.getKaifValue(player),
				50 - SmokelandsConfig.SEA_SINK_KAIF_PER_SECOND.get(), "kaif after one second in the smoke");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void smolderTakesKaifButNoHealth(GameTestHelper helper)
	{
		helper.setBlock(2, 1, 2, SmokelandsBlocks.SMOLDER.get());
		ServerPlayer player = SmokelandsTestKit.player(helper, 2, 1, 2);
		PlayerKaifData.setKaifValue(player, 40);
		// Health is read before the drains so any damage from them would show.
		float health = player.getHealth();

		// Two drains within the same second take kaif only once.
		SmolderBlock.drain(player);
		// Two calls in a row must take kaif once. With a config of 3, 40 becomes 37 and not 34.
		SmolderBlock.drain(player);

		helper.assertValueEqual(PlayerKaifData.getKaifValue(player),
				40 - SmokelandsConfig.SMOLDER_KAIF_PER_SECOND.get(), "smolder drains once per second, not per touch");
		helper.assertValueEqual(player.getHealth(), health, "smolder does not burn");
		helper.succeed();
	}

	/**
	 * A player falling onto smolder sinks a little into it, stops on its collision shape and loses
	 * kaif.
	 */
	@GameTest(template = TEMPLATE)
	public static void aPlayerSinksIntoSmolderAndItTakesKaif(GameTestHelper helper)
	{
		helper.setBlock(2, 1, 2, SmokelandsBlocks.SMOLDER.get());
		BlockPos smolder = helper.absolutePos(new BlockPos(2, 1, 2));
		// The outline is a full block, while the collision shape ends a little lower.
		BlockState state = helper.getLevel().getBlockState(smolder);
		// Only the outline is a full block; the collision shape ends lower, which lets the player
		// sink.
		helper.assertTrue(state.getShape(helper.getLevel(), smolder)
				.equals(Shapes.block()), "the outline matches the full smolder block");
		ServerPlayer player = SmokelandsTestKit.player(helper, 2, 3, 2);
		PlayerKaifData.setKaifValue(player, 40);

		// The player starts at y=3 and drops two blocks but must stop on the smolder's collision
		// top.
		player.move(MoverType.SELF, new Vec3(0, -2, 0));
		// The top of the collision shape plus the block's y gives the stand height. A top of 14/16
		// gives y + 0.875.
		double sunk = smolder.getY() + state.getCollisionShape(helper.getLevel(), smolder)
				.max(Direction.Axis.Y);
		helper.assertValueEqual(player.getY(), sunk, "a player stands sunk two pixels into smolder");
		// Sinking more than 0.2 of a block would fail here.
		helper.assertTrue(sunk > smolder.getY() + 0.8,
				"smolder lets a player sink only a little, top at " + (sunk - smolder.getY()));

		// No drain() call is made, so moving into smolder alone must take the kaif once.
		helper.assertValueEqual(PlayerKaifData.getKaifValue(player),
				40 - SmokelandsConfig.SMOLDER_KAIF_PER_SECOND.get(), "kaif after stepping into smolder");
		helper.succeed();
	}
}
