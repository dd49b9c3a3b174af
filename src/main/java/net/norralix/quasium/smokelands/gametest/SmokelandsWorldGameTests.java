/*
 * Game tests for Smokelands world generation: that its biomes, structures and placed features are
 * in the server registries, that structure pieces built into the test area produce their chests,
 * floors and throne, that the hookah tree grows on moss, and that the ruins loot table yields its
 * pages and ancient mix. The private helpers turn the test's AABB into an inclusive block box,
 * pick floor positions relative to its corner, run a piece's postProcess with that box, and search
 * it for the ruins chest. Each test ends synchronously with helper.succeed after its assertions.
 */
package net.norralix.quasium.smokelands.gametest;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.item.LorePageItem;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.smokelands.sultan.Sultans;
import net.norralix.quasium.smokelands.world.ArenaPiece;
import net.norralix.quasium.smokelands.world.RuinsPiece;
import net.norralix.quasium.smokelands.world.SmokelandsWorldgen;

/// Game tests for Smokelands world generation and loot.
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokelandsWorldGameTests {

	private static final String TEMPLATE = "empty";

	/// Structure and placed feature ids that must be registered.
	private static final List<String> STRUCTURES = List.of("smoke_ruins", "sultan_arena");
	/**
	 * Each name becomes a full id through SmokelandsDimension.id before the PLACED_FEATURE
	 * registry is checked.
	 */
	private static final List<String> FEATURES = List.of(
			"ash_cactus_patch",
			"hookah_tree",
			"dream_quartz_geode",
			"primordial_tobacco_patch",
			"ash_clots", "resin_clots", "ember_clots", "dew_clots", "nectar_clots", "menthol_clots",
			"smoke_geode");

	private SmokelandsWorldGameTests() {
	}

	/**
	 * Makes the test AABB an inclusive block box: its max faces lie one past the last block, so
	 * one is subtracted first, e.g. x from 10.0 to 15.0 gives blocks 10 through 14.
	 */
	private static BoundingBox area(GameTestHelper helper) {
		AABB bounds = helper.getBounds();
		return BoundingBox.fromCorners(
				BlockPos.containing(bounds.minX, bounds.minY, bounds.minZ),
				BlockPos.containing(bounds.maxX - 1, bounds.maxY - 1, bounds.maxZ - 1));
	}

	/// An absolute position one block above the floor of the test area,
	/// offset by (x, z) from its corner.
	private static BlockPos ground(GameTestHelper helper, int x, int z) {
		// minY + 1 is one block above the floor layer; x and z may be negative, as in the
		// colonnade and hall tests, which puts the position outside the box on that side.
		BoundingBox area = area(helper);
		return new BlockPos(area.minX() + x, area.minY() + 1, area.minZ() + z);
	}

	private static void build(GameTestHelper helper, StructurePiece piece) {
		ServerLevel level = helper.getLevel();
		// The test area is passed as the piece's bounding box, and the template origin serves as
		// both the chunk position and the pivot.
		piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
				level.getRandom(), area(helper), new ChunkPos(helper.absolutePos(BlockPos.ZERO)),
				helper.absolutePos(BlockPos.ZERO));
	}

	private static Optional<ChestBlockEntity> ruinsChest(GameTestHelper helper) {
		// Positions without a block entity map to null and are dropped by the instanceof test; the
		// first chest in scan order whose loot table key is RUINS_CHEST is returned, or empty when
		// none matches.
		return BlockPos.betweenClosedStream(area(helper))
				.map(helper.getLevel()::getBlockEntity)
				.filter(entity -> entity instanceof ChestBlockEntity chest
						&& SmokelandsWorldgen.RUINS_CHEST.equals(chest.getLootTable()))
				.map(ChestBlockEntity.class::cast)
				.findFirst();
	}

	/// Every Smokelands biome, structure and placed feature is registered.
	@GameTest(template = TEMPLATE)
	public static void smokelandsBiomesStructuresAndFeaturesLoad(GameTestHelper helper) {
		// registryOrThrow throws if a whole registry is absent; containsKey then checks each id.
		RegistryAccess registries = helper.getLevel().registryAccess();
		for (ResourceKey<Biome> biome : List.of(
				SmokelandsDimension.ASH_DUNES, SmokelandsDimension.SMOKE_SEA,
				SmokelandsDimension.COAL_MARSH, SmokelandsDimension.NICOTINE_JUNGLE)) {
			helper.assertTrue(registries.registryOrThrow(Registries.BIOME).containsKey(biome),
					"biome " + biome.location() + " loads");
		}
		STRUCTURES.forEach(name -> helper.assertTrue(
				registries.registryOrThrow(Registries.STRUCTURE)
						.containsKey(SmokelandsDimension.id(name)),
				"structure " + name + " is registered"));
		FEATURES.forEach(name -> helper.assertTrue(
				registries.registryOrThrow(Registries.PLACED_FEATURE)
						.containsKey(SmokelandsDimension.id(name)),
				"placed feature " + name + " is registered"));
		helper.succeed();
	}

	/// A built lounge ruin holds a chest with the ruins loot table and a
	/// mosaic floor.
	@GameTest(template = TEMPLATE)
	public static void everyRuinHidesALootChest(GameTestHelper helper) {
		// Built at the area corner facing north; the test needs a ruins chest and at least one
		// block of any mosaic from MOSAICS anywhere in the area.
		build(helper, new RuinsPiece(RuinsPiece.Kind.LOUNGE, ground(helper, 0, 0), Direction.NORTH));
		helper.assertTrue(ruinsChest(helper).isPresent(), "the lounge ruin has a ruins chest");
		helper.assertTrue(BlockPos.betweenClosedStream(area(helper))
						.anyMatch(pos -> SmokelandsBlocks.MOSAICS.values().stream()
								.anyMatch(mosaic -> helper.getLevel().getBlockState(pos).is(mosaic.get()))),
				"the lounge floor has mosaics of the First");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void colonnadeRuinHidesALootChest(GameTestHelper helper) {
		// Anchored one block outside the area's x and z corner; ruinsChest scans only the area, so
		// the chest has to land inside it.
		build(helper, new RuinsPiece(RuinsPiece.Kind.COLONNADE, ground(helper, -1, -1), Direction.NORTH));
		helper.assertTrue(ruinsChest(helper).isPresent(), "the colonnade has a ruins chest");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void hallRuinHidesALootChest(GameTestHelper helper) {
		// Anchored four blocks before the area's min x and one block in on z; the chest again has
		// to fall inside the scanned area.
		build(helper, new RuinsPiece(RuinsPiece.Kind.HALL, ground(helper, -4, 1), Direction.NORTH));
		helper.assertTrue(ruinsChest(helper).isPresent(), "the hall has a ruins chest");
		helper.succeed();
	}

	/// The hookah tree feature placed on nicotine moss grows a hookah log
	/// trunk with nicotine leaves around it.
	@GameTest(template = TEMPLATE, skyAccess = true)
	public static void hookahTreeGrowsOnNicotineMoss(GameTestHelper helper) {
		BoundingBox area = area(helper);
		// A 9 by 9 moss layer on the floor (minY) puts the trunk at ground(4, 4) above the middle
		// of the patch, four blocks from each edge.
		for (int x = 0; x < 9; x++) {
			for (int z = 0; z < 9; z++) {
				helper.getLevel().setBlockAndUpdate(
						new BlockPos(area.minX() + x, area.minY(), area.minZ() + z),
						SmokelandsBlocks.NICOTINE_MOSS.get().defaultBlockState());
			}
		}
		BlockPos trunk = ground(helper, 4, 4);
		ServerLevel level = helper.getLevel();
		// The tree is taken from the CONFIGURED_FEATURE registry and placed directly at the trunk,
		// with no placement modifiers; a missing id leaves grown false through orElse.
		boolean grown = level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE)
				.getOptional(SmokelandsDimension.id("hookah_tree"))
				.map(tree -> tree.place(level, level.getChunkSource().getGenerator(),
						level.getRandom(), trunk))
				.orElse(false);
		helper.assertTrue(grown && level.getBlockState(trunk).is(SmokelandsBlocks.HOOKAH_LOG.get()),
				"a hookah tree grows from nicotine moss");
		// Leaves are looked for up to three blocks sideways and ten blocks above or below the
		// trunk.
		helper.assertTrue(BlockPos.betweenClosedStream(new AABB(trunk).inflate(3, 10, 3))
						.anyMatch(pos -> level.getBlockState(pos).is(SmokelandsBlocks.NICOTINE_LEAVES.get())),
				"the tree has nicotine leaves");
		helper.succeed();
	}

	/// Over 200 rolls the ruins chest yields all six lore pages and the
	/// ancient mix with its fixed weight and stars.
	@GameTest(template = TEMPLATE)
	public static void ruinsChestLootFollowsThePlan(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		var table = level.getServer().reloadableRegistries()
				.getLootTable(SmokelandsWorldgen.RUINS_CHEST);
		// The CHEST parameter set needs ORIGIN, given here as the centre of the template origin
		// block.
		var params = new LootParams.Builder(level)
				.withParameter(LootContextParams.ORIGIN,
						Vec3.atCenterOf(helper.absolutePos(BlockPos.ZERO)))
				.create(LootContextParamSets.CHEST);
		Set<Integer> pages = new HashSet<>();
		boolean ancientMix = false;
		// 200 rolls with the same parameters; the page set and the ancient flag accumulate over
		// all of them.
		for (int roll = 0; roll < 200; roll++) {
			for (ItemStack stack : table.getRandomItems(params)) {
				if (stack.is(SmokelandsItems.LORE_PAGE.get())) {
					pages.add(LorePageItem.number(stack));
				}
				// The base is null on stacks without the component, which the constant-first
				// equals handles.
				String base = stack.get(ModDataComponents.TOBACCO_BASE.get());
				if ("ancient".equals(base)) {
					// Each ancient stack overwrites the flag, so the result comes from the last
					// one seen; a missing weight or star component reads as 0 and fails the match.
					ancientMix = stack.getOrDefault(
							ModDataComponents.TOBACCO_WEIGHT.get(), 0) == 30
							&& stack.getOrDefault(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), 0) == 5
							&& stack.getOrDefault(ModDataComponents.TOBACCO_QUALITY_STARS.get(), 0) == 4;
				}
			}
		}
		// The set keeps distinct page numbers, so exactly six different pages must turn up.
		helper.assertTrue(pages.size() == 6,
				"all six diary pages turn up in ruins, found " + pages);
		helper.assertTrue(ancientMix, "the ancient mix is a 30 g pack with stars 5/5/4");
		helper.succeed();
	}

	/// The arena places the throne in its middle and schedules the throne's
	/// first block tick.
	@GameTest(template = TEMPLATE)
	public static void arenaPutsTheThroneInTheMiddleAndWakesIt(GameTestHelper helper) {
		ArenaPiece arena = new ArenaPiece(ground(helper, 4, 4), 4);
		build(helper, arena);
		// throne() gives the position the piece reports for its throne, which is checked directly
		// against the level.
		BlockPos throne = arena.throne();
		helper.assertTrue(helper.getLevel().getBlockState(throne).is(Sultans.THRONE.get()),
				"the throne stands in the middle");
		// Checks the level's block tick queue, so building the piece must also have scheduled a
		// THRONE tick at that position.
		helper.assertTrue(helper.getLevel().getBlockTicks().hasScheduledTick(
						throne, Sultans.THRONE.get()),
				"the throne starts watching");
		helper.succeed();
	}

}
