/*
 * Game tests for veiled ruins in the Smokelands. A veiled lounge piece is placed directly into the
 * test level and wrapped in a smoke_ruins structure start. A player's kaif is then set just below
 * and then at the configured perception threshold, and a player tick is fired each time. The test
 * checks, through RuinsSight and MindData, when the ruins reveal with their chest, that they
 * reveal once, and that the veil survives a round trip through the piece's saved tag. A finally
 * block clears the piece's box afterwards.
 */
package net.norralix.quasium.smokelands.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.world.RuinsPiece;
import net.norralix.quasium.smokelands.world.RuinsSight;
import net.norralix.quasium.smokelands.world.SmokelandsWorldgen;

/**
 * The veiled ruins in the Smokelands drawn from the player's perception:
 * below the configured threshold a player walks past them, at the threshold
 * the ruins show with their chest, they show only once, and the veil
 * survives saving.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class RuinsSightGameTests {
	private static final String TEMPLATE = "empty";

	private RuinsSightGameTests() {}

	/**
	 * The helper walks every position in the box. It only counts a chest whose loot table is the
	 * ruins chest table, so chests with any other table are ignored.
	 */
	private static boolean chestIn(ServerLevel level, BoundingBox box) {
		return BlockPos.betweenClosedStream(box).anyMatch(pos -> {
			BlockEntity blockEntity = level.getBlockEntity(pos);
			return blockEntity instanceof ChestBlockEntity chest
					&& SmokelandsWorldgen.RUINS_CHEST.equals(chest.getLootTable());
		});
	}

	/** Sets the kaif to {@code kaif} and runs a player tick so the perception updates. */
	private static void look(ServerPlayer player, int kaif) {
		PlayerKaifData.setKaifValue(player, kaif);
		// Firing the tick event lets the handlers that update perception react to the new kaif
		// before any assertion reads it.
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
	}

	@GameTest(template = TEMPLATE)
	public static void ruinsOfTheFirstShowFromPerceptionThreshold(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		RuinsPiece piece = RuinsPiece.veiled(
				RuinsPiece.Kind.LOUNGE,
				helper.absolutePos(new BlockPos(0, 1, 0)),
				Direction.NORTH);
		BoundingBox box = piece.getBoundingBox();
		// postProcess is called directly, with the piece's own box as the writable area, to act
		// like chunk generation. A veiled piece must place no chest here.
		piece.postProcess(
				level,
				level.structureManager(),
				level.getChunkSource().getGenerator(),
				level.getRandom(),
				box,
				new ChunkPos(box.getCenter()),
				box.getCenter());
		helper.assertFalse(chestIn(level, box), "a veiled ruin leaves nothing behind when the chunk generates");
		// The piece is wrapped in a start of the smoke_ruins structure at reference 0, because
		// reveal works on a structure start.
		StructureStart ruins = new StructureStart(
				level.registryAccess().registryOrThrow(Registries.STRUCTURE)
						.get(SmokelandsDimension.id("smoke_ruins")),
				new ChunkPos(box.getCenter()),
				0,
				new PiecesContainer(List.of(piece)));
		ServerPlayer player = SmokelandsTestKit.player(helper, 4, 1, -6);
		// The threshold is read from the config, and the test probes both threshold - 1 and the
		// threshold itself.
		int threshold = MindConfig.PERCEPTION_RUINS.getAsInt();
		try {
			look(player, threshold - 1);
			helper.assertFalse(player.getTags().contains("quasium.sees_ruins"), "kaif " + (threshold - 1) + " does not see ruins");
			helper.assertFalse(RuinsSight.reveal(player, ruins), "kaif " + (threshold - 1) + " walks past the ruins");
			helper.assertTrue(piece.veiled() && !chestIn(level, box), "the ruins stay hidden from a sober eye");
			// The perceived_ruins flag has to stay unset until the ruins are actually revealed,
			// not merely while the player is near them.
			helper.assertFalse(MindData.flag(player, "perceived_ruins"), "unseen ruins keep the kaifometer line closed");
			look(player, threshold);
			helper.assertTrue(RuinsSight.sees(player), "kaif " + threshold + " sees ruins of the First");
			helper.assertTrue(RuinsSight.reveal(player, ruins), "kaif " + threshold + " makes the ruins show");
			helper.assertTrue(!piece.veiled() && chestIn(level, box), "the shown ruins stand with their chest");
			helper.assertTrue(MindData.flag(player, "perceived_ruins"), "seeing the ruins opens their kaifometer line");
			// The second reveal returns false once the piece is no longer veiled, and the chest is
			// not placed a second time.
			helper.assertFalse(RuinsSight.reveal(player, ruins), "ruins show only once");
			// The piece is saved with createTag and read back through the tag constructor, so the
			// revealed state must be part of the saved data.
			RuinsPiece saved = new RuinsPiece(piece.createTag(StructurePieceSerializationContext.fromLevel(level)));
			helper.assertFalse(saved.veiled(), "a shown ruin is saved as shown");
			// A fresh veiled hall piece goes through the same round trip, which checks that the
			// veil itself survives saving.
			RuinsPiece hidden = new RuinsPiece(RuinsPiece.veiled(
							RuinsPiece.Kind.HALL,
							box.getCenter(),
							Direction.EAST)
					.createTag(StructurePieceSerializationContext.fromLevel(level)));
			helper.assertTrue(hidden.veiled(), "a hidden ruin is saved as hidden");
		} finally {
			// Every block entity is removed and every block is set to air with flag 2 across the
			// piece's box. Because this runs in the finally block, the revealed chest is gone even
			// when an assertion fails.
			BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())
					.forEach(pos -> {
						level.removeBlockEntity(pos);
						level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
					});
		}
		helper.succeed();
	}
}
