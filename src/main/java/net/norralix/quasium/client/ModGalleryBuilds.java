/*
 * Builders for the gallery scenes. Each one takes the server player and places blocks and frozen
 * mobs around MagicFilmStage.STAND through ModGallery's put, floor, ripe and still, using offsets
 * where X and Z are block columns from the stand and Y 0 is stand level. ModGallery.stage calls
 * them right after resetting the stand and setting the time, so each starts from that reset state
 * and only adds to it. ghost reuses lounge and adds one mob; the other builders are
 * self-contained. Placement order matters where blocks connect, because put shapes each block from
 * the neighbours already present.
 */
package net.norralix.quasium.client;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.ForgeBlocks;
import net.norralix.quasium.draft.GeneratorBlocks;
import net.norralix.quasium.draft.MachineBlocks;
import net.norralix.quasium.ecology.SmogMobs;
import net.norralix.quasium.golem.CalloudGolems;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.WardenGolems;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.kiln.KilnBlocks;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.sultan.Sultans;
import net.norralix.quasium.tea.TeaBlocks;

final class ModGalleryBuilds {

	private ModGalleryBuilds() {}

	/**
	 * Dark oak room with the hookah in the centre of a carpet ring, cushions, a table and a lamp
	 * around it, plus three modular hookahs, jars and coloured bulbs scattered toward the edge of
	 * the 9×9 floor.
	 */
	static void lounge(ServerPlayer player) {
		ModGallery.floor(player, 4, Blocks.DARK_OAK_PLANKS);
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				// The centre cell is left as air so the hookah placed next sits among the eight
				// carpets.
				ModGallery.put(player, x, 0.0D, z, x == 0 && z == 0 ? Blocks.AIR : Blocks.RED_CARPET);
			}
		}
		ModGallery.put(player, 0.0D, 0.0D, 0.0D, ModBlocks.HOOKAH_BLOCK.get());
		ModGallery.put(player, 1.0D, 0.0D, 1.0D, LoungeBlocks.LOUNGE_CUSHION.get());
		ModGallery.put(player, -1.0D, 0.0D, 1.0D, LoungeBlocks.LOUNGE_CUSHION.get());
		ModGallery.put(player, 1.0D, 0.0D, -1.0D, LoungeBlocks.LOUNGE_CUSHION.get());
		ModGallery.put(player, 0.0D, 0.0D, 2.0D, LoungeBlocks.LOW_TABLE.get());
		ModGallery.put(player, 2.0D, 0.0D, 0.0D, LoungeBlocks.AROMA_LAMP.get());

		ModGallery.put(player, -3.0D, 0.0D, -1.0D, ModBlocks.MODULAR_HOOKAH_JADE.get());
		ModGallery.put(player, 3.0D, 0.0D, -2.0D, ModBlocks.MODULAR_HOOKAH_VIOLET.get());
		ModGallery.put(player, -2.0D, 0.0D, -3.0D, ModBlocks.MODULAR_HOOKAH_GOLD.get());

		ModGallery.put(player, -3.0D, 0.0D, 2.0D, Blocks.JUKEBOX);
		ModGallery.put(player, -4.0D, 0.0D, -3.0D, ModBlocks.NOTE_JAR.get());
		ModGallery.put(player, -4.0D, 1.0D, -3.0D, ModBlocks.NOTE_JAR.get());
		ModGallery.put(player, 4.0D, 0.0D, 2.0D, ModBlocks.SMOKE_JAR.get());

		ModGallery.put(player, -2.0D, 0.0D, 3.0D, LoungeBlocks.GLOWING_BULB_AMBER.get());
		ModGallery.put(player, 3.0D, 0.0D, 3.0D, LoungeBlocks.GLOWING_BULB_BLUE.get());
		ModGallery.put(player, 0.0D, 0.0D, -3.0D, LoungeBlocks.GLOWING_BULB_RED.get());
	}

	/**
	 * Five crop rows from z -6 to -2 across x -4..4, with no floor, so crops sit on farmland that
	 * ripe places at y -1.
	 */
	static void farm(ServerPlayer player) {
		for (int x = -4; x <= 4; x++) {
			for (int z = -6; z <= -2; z++) {
				// The middle row z -4 is water at farmland level, one block from every crop row so
				// all of them are hydrated.
				if (z == -4) {
					ModGallery.put(player, x, -1.0D, z, Blocks.WATER);
				} else {
					// Adding 4 keeps the operand non-negative for x ≥ -4, so crops cycle by
					// column: x -4 tobacco, -3 dikar, -2 mint, -1 hybrid, 0 tobacco again, up to x
					// 4 tobacco.
					ModGallery.ripe(player, x, z, switch ((x + 4) % 4) {
						case 0 -> ModBlocks.TOBACCO_CROP.get();
						case 1 -> ModBlocks.DIKAR_CROP.get();
						case 2 -> ModBlocks.MINT_CROP.get();
						default -> ModBlocks.HYBRID_TOBACCO_CROP.get();
					});
				}
			}
		}
		ModGallery.put(player, -5.0D, 0.0D, -4.0D, ModBlocks.WOODEN_TOBACCO_POLE.get());

		for (int x = 2; x <= 4; x++) {
			ModGallery.put(player, x, 0.0D, 1.0D, ModBlocks.DRYING_SHELF.get());
		}
		ModGallery.put(player, -3.0D, 0.0D, 1.0D, ModBlocks.FERMENTATION_BARREL.get());
		ModGallery.put(player, -4.0D, 0.0D, 1.0D, ModBlocks.FERMENTATION_BARREL.get());
		ModGallery.put(player, 0.0D, 0.0D, 1.0D, ModBlocks.SOAKING_BOWL.get());
		ModGallery.put(player, -1.0D, 0.0D, 1.0D, ModBlocks.ESSENCE_PRESS.get());
		ModGallery.put(player, 1.0D, 0.0D, 2.0D, KilnBlocks.SMOKE_KILN.get());
	}

	/**
	 * Stone brick lab: heater with the distillation cube stacked on it, two-high note jar rows
	 * along x 2..4, and budding quasium with a cluster and a large bud on top.
	 */
	static void alchemy(ServerPlayer player) {
		ModGallery.floor(player, 4, Blocks.STONE_BRICKS);
		ModGallery.put(player, 0.0D, 0.0D, 0.0D, ModBlocks.HEATER.get());
		ModGallery.put(player, 0.0D, 1.0D, 0.0D, ModBlocks.DISTILLATION_CUBE.get());
		for (int x = 2; x <= 4; x++) {
			ModGallery.put(player, x, 0.0D, -1.0D, ModBlocks.NOTE_JAR.get());
			ModGallery.put(player, x, 1.0D, -1.0D, ModBlocks.NOTE_JAR.get());
		}
		ModGallery.put(player, -2.0D, 0.0D, 0.0D, MixingBlocks.MIXING_TABLE.get());
		ModGallery.put(player, -3.0D, 0.0D, -2.0D, MindRegistry.RESEARCH_TABLE.get());
		ModGallery.put(player, 2.0D, 0.0D, 2.0D, ModBlocks.QUASIUM_ANVIL.get());
		ModGallery.put(player, 3.0D, 0.0D, 2.0D, ModBlocks.QUASIUM_BLOCK.get());
		ModGallery.put(player, -4.0D, 0.0D, 2.0D, SelectionRegistry.BUDDING_QUASIUM.get());
		ModGallery.put(player, -4.0D, 1.0D, 2.0D, SelectionRegistry.QUASIUM_CLUSTER.get());
		ModGallery.put(player, -3.0D, 0.0D, 3.0D, SelectionRegistry.BUDDING_QUASIUM.get());
		ModGallery.put(player, -3.0D, 1.0D, 3.0D, SelectionRegistry.LARGE_QUASIUM_BUD.get());
		ModGallery.put(player, 0.0D, 0.0D, -3.0D, RitualRegistry.DREAM_CATCHER.get());
	}

	/**
	 * A pipe line runs along z 0 from the boiler at x -4 to the auto distiller at x 4 (copper,
	 * then glass, then quasium). Short branches lead off it to the hammer, the cannon and the fan,
	 * and one to the ventilation block. Each pipe is shaped from the pieces already placed when it
	 * is put.
	 */
	static void draft(ServerPlayer player) {
		ModGallery.floor(player, 5, Blocks.SMOOTH_STONE);
		ModGallery.put(player, -4.0D, 0.0D, 0.0D, GeneratorBlocks.SMOKE_BOILER.get());
		ModGallery.put(player, -4.0D, 0.0D, -2.0D, DraftBlocks.BELLOWS.get());
		ModGallery.put(player, -4.0D, 0.0D, -1.0D, DraftBlocks.COPPER_PIPE.get());
		for (int x = -3; x <= -1; x++) {
			ModGallery.put(player, x, 0.0D, 0.0D, DraftBlocks.COPPER_PIPE.get());
		}
		for (int x = 0; x <= 2; x++) {
			ModGallery.put(player, x, 0.0D, 0.0D, DraftBlocks.GLASS_PIPE.get());
		}
		ModGallery.put(player, 3.0D, 0.0D, 0.0D, DraftBlocks.QUASIUM_PIPE.get());
		ModGallery.put(player, 4.0D, 0.0D, 0.0D, DraftBlocks.AUTO_DISTILLER.get());
		ModGallery.put(player, 3.0D, 0.0D, -1.0D, DraftBlocks.QUASIUM_PIPE.get());
		ModGallery.put(player, 3.0D, 0.0D, -2.0D, ForgeBlocks.PNEUMATIC_HAMMER.get());
		ModGallery.put(player, 0.0D, 0.0D, -1.0D, DraftBlocks.GLASS_PIPE.get());
		ModGallery.put(player, 0.0D, 0.0D, -2.0D, ForgeBlocks.SMOKE_CANNON.get());
		ModGallery.put(player, -2.0D, 0.0D, -3.0D, GeneratorBlocks.QUASIUM_FAN.get());
		ModGallery.put(player, -2.0D, 0.0D, -2.0D, DraftBlocks.COPPER_PIPE.get());
		ModGallery.put(player, -2.0D, 0.0D, -1.0D, DraftBlocks.COPPER_PIPE.get());
		ModGallery.put(player, 2.0D, 0.0D, 2.0D, MachineBlocks.VENTILATION.get());
		ModGallery.put(player, 2.0D, 0.0D, 1.0D, DraftBlocks.GLASS_PIPE.get());
	}

	/**
	 * Spruce workshop with a program table and feeder, a short ore row, and three posed golems.
	 */
	static void golems(ServerPlayer player) {
		ModGallery.floor(player, 4, Blocks.SPRUCE_PLANKS);
		ModGallery.put(player, 0.0D, 0.0D, 0.0D, ProgramBlocks.PROGRAM_TABLE.get());
		ModGallery.put(player, 3.0D, 0.0D, 1.0D, MarkBlocks.GOLEM_FEEDER.get());
		for (int x = -1; x <= 2; x++) {
			// Java's remainder keeps the sign, so -1 % 2 is -1: x 0 and 2 get iron ore, x -1 and 1
			// get stone.
			ModGallery.put(player, x, 0.0D, -4.0D, x % 2 == 0 ? Blocks.IRON_ORE : Blocks.STONE);
		}
		ModGallery.still(player, ClayGolems.CLAY_GOLEM.get(), 1.6D, 0.0D, -2.6D, 8.0F);
		ModGallery.still(player, CalloudGolems.CALLOUD_GOLEM.get(), -1.8D, 0.0D, 1.2D, -28.0F);
		ModGallery.still(player, WardenGolems.SMOKE_WARDEN.get(), -2.0D, 0.0D, -3.0D, -16.0F);
	}

	/**
	 * A 3×3 quasium base under the brazier with eight pedestals around it at radius 3.
	 */
	static void brazier(ServerPlayer player) {
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				ModGallery.put(player, x, -1.0D, z, ModBlocks.QUASIUM_BLOCK.get());
			}
		}
		ModGallery.put(player, 0.0D, 0.0D, 0.0D, RitualRegistry.RITUAL_BRAZIER.get());
		// Ring points are fractional and put snaps them: a diagonal 2.12 becomes floor(2.62) = 2
		// and -2.12 becomes floor(-1.62) = -2, so the pedestals form a square-ish ring at (±3, 0),
		// (0, ±3) and (±2, ±2).
		for (Vec3 point : ModGallery.ring(8, 3.0D)) {
			ModGallery.put(player, point.x, 0.0D, point.z, RitualRegistry.RITUAL_PEDESTAL.get());
		}
	}

	/**
	 * Samovar stacked on a low table with three cushions, and a row of tea bushes at z -4, just
	 * past the 7×7 floor's edge at -3, where ripe gives them farmland.
	 */
	static void tea(ServerPlayer player) {
		ModGallery.floor(player, 3, Blocks.BIRCH_PLANKS);
		ModGallery.put(player, 0.0D, 0.0D, 0.0D, LoungeBlocks.LOW_TABLE.get());
		ModGallery.put(player, 0.0D, 1.0D, 0.0D, TeaBlocks.SAMOVAR.get());
		ModGallery.put(player, 1.0D, 0.0D, 0.0D, LoungeBlocks.LOUNGE_CUSHION.get());
		ModGallery.put(player, -1.0D, 0.0D, 0.0D, LoungeBlocks.LOUNGE_CUSHION.get());
		ModGallery.put(player, 0.0D, 0.0D, -1.0D, LoungeBlocks.LOUNGE_CUSHION.get());
		for (int x = -3; x <= 3; x++) {
			ModGallery.ripe(player, x, -4.0D, TeaBlocks.TEA_BUSH.get());
		}
	}

	/**
	 * No floor or reset additions beyond two smog mobs facing slightly inward and two dead bushes
	 * behind them.
	 */
	static void smog(ServerPlayer player) {
		ModGallery.still(player, SmogMobs.DYMNIK.get(), -1.0D, 0.0D, -4.0D, 20.0F);
		ModGallery.still(player, SmogMobs.GAREVSHCHIK.get(), 1.5D, 0.0D, -4.5D, -20.0F);
		ModGallery.put(player, 3.0D, 0.0D, -6.0D, Blocks.DEAD_BUSH);
		ModGallery.put(player, -3.0D, 0.0D, -6.0D, Blocks.DEAD_BUSH);
	}

	/**
	 * The caravan entity flanked by two frozen trader llamas at differing yaws.
	 */
	static void caravan(ServerPlayer player) {
		ModGallery.still(player, SelectionRegistry.SMOKE_CARAVAN.get(), 0.5D, 0.0D, -3.0D, 30.0F);
		ModGallery.still(player, EntityType.TRADER_LLAMA, -1.5D, 0.0D, -2.5D, 60.0F);
		ModGallery.still(player, EntityType.TRADER_LLAMA, 2.5D, 0.0D, -3.5D, -20.0F);
	}

	/**
	 * The lounge scene plus the ghost set 0.2 above stand level; still keeps that fraction because
	 * it moves the mob to the exact point.
	 */
	static void ghost(ServerPlayer player) {
		lounge(player);
		ModGallery.still(player, MindRegistry.HOOKAH_GHOST.get(), -1.2D, 0.2D, -1.0D, 140.0F);
	}

	/**
	 * Throne hall on an 11×11 ash brick floor, with two-high petrified smoke walls at x ±3 from z
	 * -5 to -2.
	 */
	static void sultan(ServerPlayer player) {
		ModGallery.floor(player, 5, SmokelandsBlocks.ASH_BRICKS.get());
		for (int z = -5; z <= -2; z++) {
			ModGallery.put(player, -3.0D, 0.0D, z, SmokelandsBlocks.PETRIFIED_SMOKE.get());
			ModGallery.put(player, -3.0D, 1.0D, z, SmokelandsBlocks.PETRIFIED_SMOKE.get());
			ModGallery.put(player, 3.0D, 0.0D, z, SmokelandsBlocks.PETRIFIED_SMOKE.get());
			ModGallery.put(player, 3.0D, 1.0D, z, SmokelandsBlocks.PETRIFIED_SMOKE.get());
		}
		ModGallery.put(player, 0.0D, 0.0D, -5.0D, Sultans.THRONE.get());
		// Yaw 0 faces +Z, toward the camera placed at z 5.5 in the sultan diorama.
		ModGallery.still(player, Sultans.SULTAN.get(), 0.0D, 0.0D, -3.0D, 0.0F);
	}
}
