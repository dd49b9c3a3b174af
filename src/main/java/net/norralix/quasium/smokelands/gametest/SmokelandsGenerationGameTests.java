/*
 * Checks that the smokelands dimension, built from its own dimension JSON, generates all four of
 * its biomes and places its ruins and arena structures. World.read parses the dimension file into
 * a generator and builds a RandomState and height range from it, all seeded with SEED. biomeAt
 * samples the biome source at a point. starts rolls one structure start per placement region in a
 * square of regions and keeps only the valid starts. The first test samples a coarse biome grid
 * and looks for at least one veiled ruin and one arena, and the second requires ruins in a minimum
 * share of regions.
 */
package net.norralix.quasium.smokelands.gametest;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.world.ArenaPiece;
import net.norralix.quasium.smokelands.world.RuinsPiece;

/**
 * What the smokelands dimension has to do in the world, not just in the JSON: every one of its
 * biomes has to turn up, and the structures have to find a place to stand.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokelandsGenerationGameTests {

    private static final String TEMPLATE = "empty";

    // One fixed seed for the noise and the structure placement, so every run sees the same world.
    private static final long SEED = 20261009L;
    /**
     * The biome grid runs from -3072 to 3072 on both axes in steps of 64, which gives 97 samples
     * per axis and 9409 samples in all.
     */
    private static final int BIOME_REACH = 3072;
    private static final int BIOME_STEP = 64;

    /**
     * Region indices run from -8 to 7, so the square holds 16 by 16, or 256, regions.
     */
    private static final int REGIONS = 8;

    /**
     * Together with the denominator this sets the required share at 2/5, which for 256 regions
     * means at least 103 ruins, since 102 × 5 = 510 falls short of 512.
     */
    private static final int RUINS_SHARE_NUMERATOR = 2;
    private static final int RUINS_SHARE_DENOMINATOR = 5;

    private SmokelandsGenerationGameTests() {
    }

    /** The load-bearing parts of a logical server's worldgen state, read from the dimension file. */
    private record World(RegistryAccess access, ChunkGenerator generator, RandomState random,
                         LevelHeightAccessor height, MinecraftServer server) {

        static World read(MinecraftServer server) {
            RegistryAccess access = server.registryAccess();
            Resource file = server.getResourceManager()
                    .getResource(SmokelandsDimension.id("dimension/smokelands.json"))
                    .orElseThrow(() -> new IllegalStateException("the smokelands dimension file is missing"));

            LevelStem stem;
            // The try-with-resources closes the reader before the generator is built, and an
            // IOException becomes an IllegalStateException so the test fails with a readable
            // message.
            try (Reader reader = file.openAsReader()) {
                stem = LevelStem.CODEC
                        .parse(RegistryOps.create(JsonOps.INSTANCE, access), JsonParser.parseReader(reader))
                        .getOrThrow(error -> new IllegalStateException("the smokelands dimension does not parse: " + error));
            } catch (IOException unreadable) {
                throw new IllegalStateException("the smokelands dimension cannot be read", unreadable);
            }

            // The dimension's generator has to be noise-based, or this cast throws
            // ClassCastException, because the noise settings below can only be reached through it.
            NoiseBasedChunkGenerator noise = (NoiseBasedChunkGenerator) (Object) stem.generator();
            NoiseGeneratorSettings settings = noise.generatorSettings().value();
            DimensionType type = stem.type().value();

            return new World(
                    access,
                    stem.generator(),
                    RandomState.create(settings, access.lookupOrThrow(Registries.NOISE), SEED),
                    LevelHeightAccessor.create(type.minY(), type.height()),
                    server);
        }

        /**
         * QuartPos.fromBlock turns block coordinates into quarter coordinates, dividing by four
         * and rounding down, so block 64 becomes 16 and block -3072 becomes -768.
         */
        Optional<ResourceKey<Biome>> biomeAt(int x, int y, int z) {
            return generator.getBiomeSource()
                    .getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z), random.sampler())
                    .unwrapKey();
        }

        /**
         * An unknown set name, or a set without random-spread placement, yields an empty stream,
         * so a test then fails its assertion instead of throwing.
         */
        Stream<StructureStart> starts(String set) {
            StructureSet structures = access.registryOrThrow(Registries.STRUCTURE_SET)
                    .get(SmokelandsDimension.id(set));

            if (structures == null || !(structures.placement() instanceof RandomSpreadStructurePlacement placement)) {
                return Stream.empty();
            }

            // Only the first structure in the set is generated, at every region's candidate chunk.
            Structure structure = structures.structures().getFirst().structure().value();

            // Each region's corner chunk is its index times the spacing, so with a spacing of 32,
            // region -8 starts at chunk -256. getPotentialStructureChunk then picks the seeded
            // candidate chunk within that region.
            return IntStream.range(-REGIONS, REGIONS).boxed().flatMap(regionX ->
                    IntStream.range(-REGIONS, REGIONS).mapToObj(regionZ -> {
                        ChunkPos chunk = placement.getPotentialStructureChunk(SEED,
                                regionX * placement.spacing(), regionZ * placement.spacing());

                        // The start is generated with reference count 0 and accepts only the
                        // structure's own biomes. A start that finds no valid ground comes back
                        // invalid and is dropped by the filter.
                        return structure.generate(access, generator, generator.getBiomeSource(), random,
                                server.getStructureManager(), SEED, chunk, 0, height, structure.biomes()::contains);
                    })).filter(StructureStart::isValid);
        }

        Optional<StructureStart> firstStart(String set, Predicate<StructureStart> wanted) {
            return starts(set).filter(wanted).findFirst();
        }
    }

    @GameTest(template = TEMPLATE)
    public static void smokelandsGrowEveryBiomeRuinsAndAnArena(GameTestHelper helper) {
        World world = World.read(helper.getLevel().getServer());

        // A grid of samples at a single height across the whole reach.
        Set<ResourceKey<Biome>> biomes = new HashSet<>();
        // Both loops include their upper bound, so the grid reaches 3072 on each side.
        for (int x = -BIOME_REACH; x <= BIOME_REACH; x += BIOME_STEP) {
            for (int z = -BIOME_REACH; z <= BIOME_REACH; z += BIOME_STEP) {
                // Sampling takes place only at y = 64, so any biome that appears solely at other
                // heights would go unseen. Empty keys are skipped.
                world.biomeAt(x, 64, z).ifPresent(biomes::add);
            }
        }

        List<ResourceKey<Biome>> wanted = List.of(
                SmokelandsDimension.ASH_DUNES,
                SmokelandsDimension.SMOKE_SEA,
                SmokelandsDimension.COAL_MARSH,
                SmokelandsDimension.NICOTINE_JUNGLE);

        helper.assertTrue(biomes.containsAll(wanted),
                "every smokelands biome turns up within " + BIOME_REACH + " blocks, found " + biomes);

        // The first piece has to be a RuinsPiece and also report veiled(), so any other ruin does
        // not satisfy this check.
        helper.assertTrue(world.firstStart("smoke_ruins",
                        start -> start.getPieces().getFirst() instanceof RuinsPiece ruin && ruin.veiled()).isPresent(),
                "veiled ruins of the First find dry ground in the smokelands");

        helper.assertTrue(world.firstStart("sultan_arena",
                        start -> start.getPieces().getFirst() instanceof ArenaPiece).isPresent(),
                "the Sultan's arena finds flat dry ground in the smokelands");

        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void ruinsOfTheFirstFindGroundInMostOfTheirRegions(GameTestHelper helper) {
        World world = World.read(helper.getLevel().getServer());

        // A start is rolled at one chunk in each region and dropped when it finds no valid ground.
        long ruins = world.starts("smoke_ruins")
                .filter(start -> start.getPieces().getFirst() instanceof RuinsPiece)
                .count();

        // Each axis covers 2 × REGIONS regions, so the total is 16 × 16 = 256.
        int regions = REGIONS * 2 * REGIONS * 2;

        // Cross-multiplying keeps the share check in integers: ruins × 5 ≥ 256 × 2 holds only when
        // ruins is 103 or more.
        helper.assertTrue(ruins * RUINS_SHARE_DENOMINATOR >= regions * RUINS_SHARE_NUMERATOR,
                "ruins stand in " + ruins + " of " + regions + " regions, /locate wants at least "
                        + RUINS_SHARE_NUMERATOR + " in " + RUINS_SHARE_DENOMINATOR);

        helper.succeed();
    }
}
