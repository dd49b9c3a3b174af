/*
 * Declares placed feature keys that match the names in ModConfiguredFeatures and binds each one to
 * its configured feature with a list of placement modifiers. bootstrap looks up every configured
 * feature with getOrThrow, so it fails unless the configured feature registry already holds those
 * keys. The ore has its own count and depth range, the hookah tree its own surface count. Every
 * other feature shares geodePlacement() or patchPlacement(), so changing one of those changes all
 * of its users at once.
 */
package net.norralix.quasium.datagen.worldgen;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.data.worldgen.placement.PlacementUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.BlockPredicateFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.RarityFilter;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;

public class ModPlacedFeatures {

    public static final ResourceKey<PlacedFeature> QUASIUM_ORE =
            createKey("quasium_ore");

    public static final ResourceKey<PlacedFeature> PATCH_DIKAR = createKey("patch_dikar");
    public static final ResourceKey<PlacedFeature> PATCH_PESCHANIK = createKey("patch_peschanik");
    public static final ResourceKey<PlacedFeature> PATCH_BOLOTNIK = createKey("patch_bolotnik");
    public static final ResourceKey<PlacedFeature> PATCH_LEDYANOY = createKey("patch_ledyanoy");

    public static final ResourceKey<PlacedFeature> QUASIUM_GEODE = createKey("quasium_geode");

    public static final ResourceKey<PlacedFeature> SMOKE_GEODE = createKey("smoke_geode");
    public static final ResourceKey<PlacedFeature> DREAM_QUARTZ_GEODE = createKey("dream_quartz_geode");
    public static final ResourceKey<PlacedFeature> HOOKAH_TREE = createKey("hookah_tree");
    public static final ResourceKey<PlacedFeature> ASH_CACTUS_PATCH = createKey("ash_cactus_patch");
    public static final ResourceKey<PlacedFeature> PRIMORDIAL_TOBACCO_PATCH = createKey("primordial_tobacco_patch");

    /**
     * RarityFilter lets a chunk's attempt pass with probability 1 in this value, so crop patches
     * appear in about 1 chunk out of 12.
     */
    private static final int PATCH_RARITY = 12;
    /**
     * Geodes pass in about 1 chunk out of 48.
     */
    private static final int GEODE_RARITY = 48;

    private static ResourceKey<PlacedFeature> createKey(String name) {
        return ResourceKey.create(Registries.PLACED_FEATURE,
                ResourceLocation.fromNamespaceAndPath("quasium", name));
    }

    public static void bootstrap(BootstrapContext<PlacedFeature> context) {
        // This lookup holds the configured features registered by ModConfiguredFeatures.bootstrap.
        // getOrThrow fails if a key was never registered there.
        HolderGetter<ConfiguredFeature<?, ?>> configured =
                context.lookup(Registries.CONFIGURED_FEATURE);

        Holder<ConfiguredFeature<?, ?>> quasiumOre =
                configured.getOrThrow(ModConfiguredFeatures.QUASIUM_ORE);
        // Four attempts per chunk, each at a random x and z in the chunk and a uniform y from -64
        // to 0. BiomeFilter then drops attempts in biomes that do not list this placed feature.
        context.register(QUASIUM_ORE,
                new PlacedFeature(quasiumOre, List.of(
                        CountPlacement.of(4),
                        InSquarePlacement.spread(),
                        HeightRangePlacement.uniform(
                                VerticalAnchor.absolute(-64),
                                VerticalAnchor.absolute(0)),
                        BiomeFilter.biome())));

        // The four crop patches share one placement list; their ground tests sit inside each
        // configured patch.
        context.register(PATCH_DIKAR,
                new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.PATCH_DIKAR),
                        patchPlacement()));
        context.register(PATCH_PESCHANIK,
                new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.PATCH_PESCHANIK),
                        patchPlacement()));
        context.register(PATCH_BOLOTNIK,
                new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.PATCH_BOLOTNIK),
                        patchPlacement()));
        context.register(PATCH_LEDYANOY,
                new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.PATCH_LEDYANOY),
                        patchPlacement()));

        context.register(QUASIUM_GEODE,
                new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.QUASIUM_GEODE),
                        geodePlacement()));

        // The Smokelands geodes are placed as the quasium geode is.
        context.register(SMOKE_GEODE,
                new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.SMOKE_GEODE), geodePlacement()));
        // Like the smoke geode, this uses the shared geode rarity, depth range and biome check.
        context.register(DREAM_QUARTZ_GEODE,
                new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.DREAM_QUARTZ_GEODE), geodePlacement()));
        // Two tries a chunk, each standing only on nicotine moss.
        context.register(HOOKAH_TREE,
                new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.HOOKAH_TREE), List.of(
                        CountPlacement.of(2),
                        InSquarePlacement.spread(),
                        PlacementUtils.HEIGHTMAP,
                        BlockPredicateFilter.forPredicate(BlockPredicate.matchesBlocks(
                                Direction.DOWN.getNormal(), SmokelandsBlocks.NICOTINE_MOSS.get())),
                        BiomeFilter.biome())));
        // The ash sand check runs per try inside the configured patch, so placement only chooses
        // the surface spot.
        context.register(ASH_CACTUS_PATCH,
                new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.ASH_CACTUS_PATCH), patchPlacement()));
        context.register(PRIMORDIAL_TOBACCO_PATCH,
                new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.PRIMORDIAL_TOBACCO_PATCH),
                        patchPlacement()));
        // The placed key is built from the configured key's location, so each note's placed and
        // configured clots share the same id.
        for (NoteType note : NoteType.values()) {
            context.register(ResourceKey.create(Registries.PLACED_FEATURE, ModConfiguredFeatures.clots(note).location()),
                    new PlacedFeature(configured.getOrThrow(ModConfiguredFeatures.clots(note)), patchPlacement()));
        }
    }

    /**
     * The rarity check runs first, so about 1 chunk in 48 gets an attempt. That attempt takes a
     * random x and z in the chunk and a uniform y from -58 to -10, and is then kept only if the
     * biome lists the feature.
     */
    private static List<PlacementModifier> geodePlacement() {
        return List.of(
                RarityFilter.onAverageOnceEvery(GEODE_RARITY),
                InSquarePlacement.spread(),
                HeightRangePlacement.uniform(
                        VerticalAnchor.absolute(-58),
                        VerticalAnchor.absolute(-10)),
                BiomeFilter.biome());
    }

    /**
     * About 1 chunk in 12 passes. The attempt moves to a random x and z, then to the surface
     * through the motion blocking heightmap that PlacementUtils.HEIGHTMAP uses, and is finally
     * filtered by biome.
     */
    private static List<PlacementModifier> patchPlacement() {
        return List.of(
                RarityFilter.onAverageOnceEvery(PATCH_RARITY),
                InSquarePlacement.spread(),
                PlacementUtils.HEIGHTMAP,
                BiomeFilter.biome());
    }
}
