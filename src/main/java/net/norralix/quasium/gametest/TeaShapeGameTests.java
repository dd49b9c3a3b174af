package net.norralix.quasium.gametest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.tea.SamovarBlock;
import net.norralix.quasium.tea.SealBlocks;
import net.norralix.quasium.tea.SobrietySealBlock;
import net.norralix.quasium.tea.TeaBlocks;
import net.norralix.quasium.tea.TeaBushBlock;

/**
 * Each tea block's outline is compared to the bounds of its block model, facing, lit bowl and on-the-table included,
 * so a model nudged after the fact is caught. The seal model is compared the same way, and the bush is checked to
 * stand on farmland like a crop.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class TeaShapeGameTests {
	private TeaShapeGameTests() {
	}

	private static final String TEMPLATE = "empty";

	// One model pixel, and a little more.
	private static final double PIXEL = 1 / 16.0;
	/**
	 * Just over 0.0625, so a mismatch of exactly one pixel still passes despite floating rounding,
	 * while two pixels (0.125) fail.
	 */
	private static final double TOLERANCE = 0.0626;

	@GameTest(template = TEMPLATE)
	public static void teaOutlinesFollowTheirModels(GameTestHelper helper) {
		List<String> problems = new ArrayList<>();

		// The samovar turns whole, so every state has to be checked, not just one: two textures, two table stands,
		// four facings.
		for (Direction facing : Direction.Plane.HORIZONTAL) {
			// floorMod keeps the count in 0..3 when the facing's value is below NORTH's. With
			// vanilla's values (SOUTH 0, WEST 1, NORTH 2, EAST 3), EAST gives 1 and SOUTH gives
			// -2, which becomes 2.
			int turns = Math.floorMod(facing.get2DDataValue() - Direction.NORTH.get2DDataValue(), 4);
			for (boolean lit : new boolean[] {false, true}) {
				for (boolean onTable : new boolean[] {false, true}) {
					BlockState samovar = TeaBlocks.SAMOVAR.get().defaultBlockState()
							.setValue(SamovarBlock.FACING, facing)
							.setValue(SamovarBlock.LIT, lit)
							.setValue(SamovarBlock.ON_TABLE, onTable);
					// Must match the model file names; lit and on the table reads
					// "samovar_lit_on_table".
					String model = (lit ? "samovar_lit" : "samovar") + (onTable ? "_on_table" : "");
					compare(samovar, modelBounds(model, turns), problems);
				}
			}
		}

		compare(SealBlocks.SOBRIETY_SEAL.get().defaultBlockState(), modelBounds("sobriety_seal", 0), problems);

		// Mismatches are gathered first so one run reports every wrong state, not just the first.
		helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void teaBushStandsOnFarmlandLikeACrop(GameTestHelper helper) {
		List<String> problems = new ArrayList<>();
		for (int stage = 0; stage <= 3; stage++) {
			checkCropModel(TeaBlocks.TEA_BUSH.get().defaultBlockState().setValue(TeaBushBlock.AGE, stage),
					"tea_bush_stage" + stage, problems);
		}
		helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
		helper.succeed();
	}

	/**
	 * A crop stands on farmland by its own law: the roots start where the farmland ends and the planes carry the art
	 * straight up, so the visible ground is the farmland's top and the outline's top row is the crop's top row. A model
	 * that hangs from the block's bottom floats over the farmland.
	 */
	static void checkCropModel(BlockState state, String model, List<String> problems) {
		JsonObject json = read("/assets/quasium/models/block/" + model + ".json");
		String parent = json.get("parent").getAsString();
		String ownModels = "quasium:block/";
		// Only the mod's own parent models are measured below, so any other parent is reported
		// instead of read.
		if (!parent.startsWith(ownModels)) {
			problems.add(model + " hangs on " + parent + ", which starts at the block bottom");
			return;
		}

		// The farmland does not reach the top of its block, so its top is read from the block instead of hard-coded.
		double farmlandTop = Blocks.FARMLAND.defaultBlockState()
				.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO)
				.max(Direction.Axis.Y) - 1.0;
		// The planes come from the parent, named without the "quasium:block/" prefix that
		// modelBounds adds back.
		AABB planes = modelBounds(parent.substring(ownModels.length()), 0);
		// Vanilla farmland is 15/16 tall, so farmlandTop is -1/16 and the planes must start one
		// pixel below the block.
		if (Math.abs(planes.minY - farmlandTop) > 1.0E-4) {
			// Positive means the planes start above the farmland, in whole pixels.
			problems.add(model + " floats " + Math.round((planes.minY - farmlandTop) / PIXEL)
					+ " px over the farmland");
		}

		// The texture's fully transparent top rows are air: the crop model cuts that much off the plane's top, and the
		// outline has to stop at the same height or a ghost box hangs over the bush.
		double visibleTop = planes.maxY - topRow(json.getAsJsonObject("textures").get("cross").getAsString()) * PIXEL;
		double outlineTop = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).max(Direction.Axis.Y);
		if (Math.abs(outlineTop - visibleTop) > 1.0E-4) {
			problems.add(state + " outline ends " + Math.round((outlineTop - visibleTop) / PIXEL)
					+ " px off the top of " + model);
		}
	}

	private static int topRow(String texture) {
		// A texture id "ns:path" becomes "/assets/ns/textures/path.png".
		String path = "/assets/" + texture.replace(":", "/textures/") + ".png";
		try (InputStream stream = TeaShapeGameTests.class.getResourceAsStream(path)) {
			if (stream == null) {
				throw new IllegalStateException(path + " is not on the classpath");
			}
			BufferedImage image = ImageIO.read(stream);
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					// The unsigned shift leaves the alpha byte in 0..255, so any nonzero alpha
					// counts as visible.
					if (image.getRGB(x, y) >>> 24 != 0) {
						return y;
					}
				}
			}
			throw new IllegalStateException(path + " is fully transparent");
		} catch (IOException exception) {
			throw new IllegalStateException(path + " cannot be read", exception);
		}
	}

	private static void compare(BlockState state, AABB model, List<String> problems) {
		AABB outline = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).bounds();
		for (Direction side : Direction.values()) {
			Direction.Axis axis = side.getAxis();
			// For both directions, positive means the outline reaches past the model on that side
			// and negative means it falls short.
			double off = side.getAxisDirection() == Direction.AxisDirection.POSITIVE
					? outline.max(axis) - model.max(axis)
					: model.min(axis) - outline.min(axis);
			if (Math.abs(off) > TOLERANCE) {
				problems.add(state + " outline is " + Math.round(off / PIXEL) + " px off its model on the " + side + " side");
			}
		}
	}

	/**
	 * {@code clockwiseTurns} follows Minecraft's own yaw: NORTH to EAST is one clockwise step seen from above, and
	 * x1 = 16 - z2, z1 = x2 is the matching rotation of a box in model coordinates.
	 */
	private static AABB modelBounds(String model, int clockwiseTurns) {
		JsonObject json = read("/assets/quasium/models/block/" + model + ".json");
		// Stays null until the first element, so the model needs its own non-empty "elements"
		// array.
		AABB bounds = null;
		for (JsonElement element : json.getAsJsonArray("elements")) {
			JsonArray from = element.getAsJsonObject().getAsJsonArray("from");
			JsonArray to = element.getAsJsonObject().getAsJsonArray("to");
			// Model coordinates are in pixels from 0 to 16; dividing by 16 gives block units.
			AABB box = new AABB(from.get(0).getAsDouble() / 16.0, from.get(1).getAsDouble() / 16.0, from.get(2).getAsDouble() / 16.0,
					to.get(0).getAsDouble() / 16.0, to.get(1).getAsDouble() / 16.0, to.get(2).getAsDouble() / 16.0);
			bounds = bounds == null ? box : bounds.minmax(box);
		}
		for (int turn = 0; turn < clockwiseTurns; turn++) {
			// One clockwise turn of x 0..0.25, z 0..0.5 gives x 0.5..1, z 0..0.25.
			bounds = new AABB(1.0 - bounds.maxZ, bounds.minY, bounds.minX, 1.0 - bounds.minZ, bounds.maxY, bounds.maxX);
		}
		return bounds;
	}

	private static JsonObject read(String path) {
		try (InputStream stream = TeaShapeGameTests.class.getResourceAsStream(path)) {
			if (stream == null) {
				throw new IllegalStateException(path + " is not on the classpath");
			}
			return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException exception) {
			throw new IllegalStateException(path + " cannot be read", exception);
		}
	}
}
