/*
 * Game tests for the ruined smoke portal structure. Two tests load the ruin template: one checks
 * the frame and its repair with quasium blocks, the other checks the chest's loot table across 64
 * seeded rolls. The third test rebuilds the overworld generator from the normal world preset with
 * a fixed seed. It runs the ruin's random-spread placement over 256 regions and checks each valid
 * start's size and that it sits on dry ground. It then sets the configured chance to 0, repeats
 * the same search, and restores the old value afterwards.
 */
package net.norralix.quasium.smokelands.gametest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.selection.world.WorldLootProvider;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.portal.SmokePortalShape;

/**
 * The ruined smoke portal: the frame keeps six of its ten petrified blocks
 * and closes with four quasium blocks, the ruin chest holds Ash and Ember
 * bottles with charcoal, and the ruins rise only on dry overworld land.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class RuinedPortalGameTests {
	private static final String RUIN = "ruined_smoke_portal";
	/**
	 * Relative to the template, this is the lower corner of the 2-wide, 3-tall opening that
	 * SmokePortalShape measures from.
	 */
	private static final BlockPos OPENING = new BlockPos(3, 2, 3);
	private static final BlockPos CHEST = new BlockPos(1, 3, 4);
	/** Chests drawn to judge the loot table. */
	private static final int CHEST_ROLLS = 64;
	/** The ruin keeps 6 of the 10 frame blocks. */
	private static final int STANDING = 6;
	/** World seed for the overworld noise and the structure placement. */
	private static final long SEED = 20261009L;
	/** Regions searched on each side of the origin: 16 by 16, 256 spots. */
	private static final int REGIONS = 8;
	private static final ResourceKey<StructureSet> RUIN_SET = ResourceKey.create(
			Registries.STRUCTURE_SET,
			SmokelandsDimension.id(RUIN));

	private RuinedPortalGameTests() {}

	@GameTest(template = RUIN)
	public static void ruinedFrameKeepsSixPetrifiedBlocksAndClosesWithFourMore(GameTestHelper helper) {
		SmokePortalShape shape = new SmokePortalShape(helper.absolutePos(OPENING), Direction.Axis.X);
		// frame() yields exactly 10 positions, so 6 standing blocks means 4 gaps.
		List<BlockPos> frame = frame(shape);
		List<BlockPos> standing = frame.stream()
				.filter(pos -> helper.getLevel().getBlockState(pos).is(SmokelandsBlocks.PETRIFIED_SMOKE.get()))
				.toList();
		// This counts petrified smoke across the whole test bounds, not just the frame. Matching 6
		// therefore proves that none lies outside the frame positions.
		long petrified = BlockPos.betweenClosedStream(helper.getBounds())
				.filter(pos -> helper.getLevel().getBlockState(pos).is(SmokelandsBlocks.PETRIFIED_SMOKE.get()))
				.count();
		helper.assertTrue(standing.size() == STANDING, "6 of the 10 frame blocks should be petrified smoke, found " + standing.size());
		helper.assertTrue(
				petrified == STANDING,
				"petrified smoke should stand only in the frame, the ruin holds " + petrified);
		// While the 4 gaps are open, find at the opening's corner has to come back empty.
		helper.assertTrue(SmokePortalShape.find(helper.getLevel(), shape.at(0, 0)).isEmpty(), "the ruined frame counts as whole");
		// Only the 4 frame positions that are not petrified are filled. After that, find must
		// succeed, which shows that quasium blocks can complete the frame alongside the petrified
		// pieces.
		frame.stream()
				.filter(pos -> !standing.contains(pos))
				.forEach(pos -> helper.getLevel().setBlockAndUpdate(pos, ModBlocks.QUASIUM_BLOCK.get().defaultBlockState()));
		helper.assertTrue(
				SmokePortalShape.find(helper.getLevel(), shape.at(0, 0)).isPresent(),
				"quasium blocks in the gaps did not close the ruined frame");
		helper.succeed();
	}

	@GameTest(template = RUIN)
	public static void ruinChestHoldsAshAndEmberBottlesAndCharcoal(GameTestHelper helper) {
		helper.assertBlockPresent(Blocks.CHEST, CHEST);
		ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(CHEST);
		helper.assertTrue(
				WorldLootProvider.RUINED_SMOKE_PORTAL.equals(chest.getLootTable()),
				"the ruin chest should roll " + WorldLootProvider.RUINED_SMOKE_PORTAL.location() + ", has "
						+ chest.getLootTable());
		// The table is taken from the server's reloadable registries, so the test rolls the loaded
		// data and not the chest itself.
		LootTable table = helper.getLevel().getServer().reloadableRegistries().getLootTable(WorldLootProvider.RUINED_SMOKE_PORTAL);
		LootParams params = new LootParams.Builder(helper.getLevel()).withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(
				LootContextParamSets.CHEST);
		Set<String> notes = Set.of(NoteType.ASH.id(), NoteType.EMBER.id());
		Set<String> seen = new HashSet<>();
		for (int roll = 0; roll < CHEST_ROLLS; roll++) {
			// The roll index serves as the loot seed, so the 64 draws are different from each
			// other yet give the same results on every run.
			List<ItemStack> loot = table.getRandomItems(params, roll);
			List<ItemStack> bottles = loot.stream().filter(stack -> stack.is(ModItems.ESSENCE_BOTTLE.get())).toList();
			List<ItemStack> charcoal = loot.stream().filter(stack -> stack.is(Items.CHARCOAL)).toList();
			int pieces = charcoal.stream().mapToInt(ItemStack::getCount).sum();
			// The count is of bottle stacks, so 1 to 3 stacks are allowed. Each stack must be an
			// Ash or Ember type holding an amount of 20.
			helper.assertTrue(
					bottles.size() >= 1
							&& bottles.size() <= 3
							&& bottles.stream()
									.allMatch(bottle -> notes.contains(EssenceBottleItem.typeOf(bottle))
											&& EssenceBottleItem.amountOf(bottle) == 20),
					"chest " + roll + " should hold 1 to 3 Ash or Ember bottles of 20 ml, got " + loot);
			// The charcoal pieces are summed across stacks, and 2 to 5 pass. The stack counts of
			// bottles and charcoal must add up to the loot size, which rules out any third item.
			helper.assertTrue(
					pieces >= 2 && pieces <= 5 && bottles.size() + charcoal.size() == loot.size(),
					"chest " + roll + " should hold 2 to 5 charcoal and nothing else, got " + loot);
			// After all 64 rolls, seen must equal both note ids, so a table that only ever yields
			// one of the two types fails.
			bottles.forEach(bottle -> seen.add(EssenceBottleItem.typeOf(bottle)));
		}
		helper.assertTrue(
				seen.equals(notes),
				"64 ruin chests should show both Ash and Ember bottles, saw " + seen);
		helper.succeed();
	}

	@GameTest(template = "empty")
	public static void ruinedPortalsRiseOnDryOverworldLandAndTheConfigTurnsThemOff(GameTestHelper helper) {
		MinecraftServer server = helper.getLevel().getServer();
		RegistryAccess access = server.registryAccess();
		// The overworld stem comes from the normal world preset rather than the test level. This
		// way the search runs on real overworld terrain.
		LevelStem overworld = access.registryOrThrow(Registries.WORLD_PRESET)
				.getOrThrow(WorldPresets.NORMAL)
				.overworld()
				.orElseThrow();
		ChunkGenerator generator = overworld.generator();
		// The cast requires a noise-based generator; any other generator would throw
		// ClassCastException.
		NoiseGeneratorSettings settings = ((NoiseBasedChunkGenerator) generator).generatorSettings().value();
		// The noise state is built from the same SEED that the placement below uses. Terrain
		// heights and ruin positions therefore come from one world.
		RandomState random = RandomState.create(settings, access.lookupOrThrow(Registries.NOISE), SEED);
		DimensionType type = overworld.type().value();
		LevelHeightAccessor height = LevelHeightAccessor.create(type.minY(), type.height());
		StructureSet set = access.registryOrThrow(Registries.STRUCTURE_SET).getOrThrow(RUIN_SET);
		List<StructureStart> starts = starts(server, set, generator, random, height);
		helper.assertFalse(starts.isEmpty(), "no ruined smoke portal found dry land on 256 overworld spots");
		for (StructureStart start : starts) {
			// Only the first piece's box is read. The assertion below requires that piece to be
			// the only one.
			BoundingBox box = start.getPieces().getFirst().getBoundingBox();
			BlockPos middle = box.getCenter();
			// WORLD_SURFACE_WG stops at the first non-air block, water included, while
			// OCEAN_FLOOR_WG skips fluids. Equal heights therefore mean there is no water above
			// the ground at the ruin's centre.
			int surface = generator.getFirstOccupiedHeight(middle.getX(), middle.getZ(), Heightmap.Types.WORLD_SURFACE_WG, height, random);
			int floor = generator.getFirstOccupiedHeight(middle.getX(), middle.getZ(), Heightmap.Types.OCEAN_FLOOR_WG, height, random);
			// Comparing the horizontal spans as a set accepts either rotation, 8 by 7 or 7 by 8.
			helper.assertTrue(
					start.getPieces().size() == 1
							&& box.getYSpan() == 5
							&& Set.of(box.getXSpan(), box.getZSpan()).equals(Set.of(8, 7)),
					"a ruin should be one 8x5x7 piece, got " + start.getPieces());
			helper.assertTrue(surface == floor, "a ruined smoke portal stands in water at " + middle);
			// The ash layer sits one above the box floor, and it must lie within 3 blocks of the
			// surface. For example, with minY 63 the layer is at 64: a surface at 66 passes and
			// one at 68 fails.
			helper.assertTrue(
					Math.abs((box.minY() + 1) - surface) <= 3,
					"the ash layer of the ruin at " + middle + " is off the ground at " + surface);
		}
		// The chance is saved first, and the finally block puts it back even if the assertion
		// throws. Without that, the 0 would remain for later tests.
		int chance = SmokelandsConfig.RUINED_PORTAL_CHANCE_PCT.getAsInt();
		try {
			SmokelandsConfig.RUINED_PORTAL_CHANCE_PCT.set(0);
			helper.assertTrue(starts(server, set, generator, random, height).isEmpty(), "ruined smoke portals still rise at chance 0");
		} finally {
			SmokelandsConfig.RUINED_PORTAL_CHANCE_PCT.set(chance);
		}
		QuasiumMod.LOGGER.info(
				"ruined smoke portals: {} of {} overworld spots at chance {}%",
				starts.size(),
				(2 * REGIONS) * (2 * REGIONS),
				chance);
		helper.succeed();
	}

	private static List<BlockPos> frame(SmokePortalShape shape) {
		List<BlockPos> frame = new ArrayList<>();
		// The top and bottom rows span the opening's two columns at heights -1 and 3. The side
		// columns at -1 and 2 span heights 0 to 2. This gives 4 + 6 = 10 blocks, with the corners
		// left out.
		for (int across = 0; across < 2; across++) {
			frame.add(shape.at(across, -1));
			frame.add(shape.at(across, 3));
		}
		for (int up = 0; up < 3; up++) {
			frame.add(shape.at(-1, up));
			frame.add(shape.at(2, up));
		}
		return frame;
	}

	private static List<StructureStart> starts(
			MinecraftServer server,
			StructureSet set,
			ChunkGenerator generator,
			RandomState random,
			LevelHeightAccessor height) {
		// The cast requires the set to use random-spread placement. The spacing it provides is
		// measured in chunks.
		RandomSpreadStructurePlacement placement = (RandomSpreadStructurePlacement) set.placement();
		Structure ruin = set.structures().getFirst().structure().value();
		List<StructureStart> starts = new ArrayList<>();
		for (int regionX = -REGIONS; regionX < REGIONS; regionX++) {
			for (int regionZ = -REGIONS; regionZ < REGIONS; regionZ++) {
				// regionX times the spacing gives the region's first chunk coordinate, for example
				// region -8 with spacing 20 gives -160. The placement then picks that region's
				// candidate chunk from SEED.
				ChunkPos chunk = placement.getPotentialStructureChunk(SEED, regionX * placement.spacing(), regionZ * placement.spacing());
				// The reference count is 0, and the biome test accepts only the structure's own
				// biomes. A candidate that fails those checks returns an invalid start.
				StructureStart start = ruin.generate(
						server.registryAccess(),
						generator,
						generator.getBiomeSource(),
						random,
						server.getStructureManager(),
						SEED,
						chunk,
						0,
						height,
						ruin.biomes()::contains);
				// Invalid starts are dropped, so the list only holds ruins that would actually
				// generate.
				if (start.isValid()) {
					starts.add(start);
				}
			}
		}
		return starts;
	}
}
