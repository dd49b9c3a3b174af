/*
 * Declares the mod's configured feature keys and registers their configurations in bootstrap: a
 * deepslate ore, four crop patches, the quasium and dream quartz geodes, a smoke geode, a hookah
 * tree column, ash cactus and primordial tobacco patches, and one clot patch per NoteType. The
 * private geode and patch helpers build the shared configuration shapes, so these features differ
 * only in their blocks and ground tests. ModPlacedFeatures looks up these keys with getOrThrow, so
 * any key it references must be registered here first.
 */
package net.norralix.quasium.datagen.worldgen;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.data.worldgen.placement.PlacementUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GeodeBlockSettings;
import net.minecraft.world.level.levelgen.GeodeCrackSettings;
import net.minecraft.world.level.levelgen.GeodeLayerSettings;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.BlockColumnConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.GeodeConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.world.SmokelandsWorldgen;

public class ModConfiguredFeatures {

    public static final ResourceKey<ConfiguredFeature<?, ?>> QUASIUM_ORE =
            createKey("quasium_ore");

    /**
     * Each crop patch key is filled by patch() with that crop's default state over a ground tag.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> PATCH_DIKAR =
            createKey("patch_dikar");
    public static final ResourceKey<ConfiguredFeature<?, ?>> PATCH_PESCHANIK =
            createKey("patch_peschanik");
    public static final ResourceKey<ConfiguredFeature<?, ?>> PATCH_BOLOTNIK =
            createKey("patch_bolotnik");
    public static final ResourceKey<ConfiguredFeature<?, ?>> PATCH_LEDYANOY =
            createKey("patch_ledyanoy");

    public static final ResourceKey<ConfiguredFeature<?, ?>> QUASIUM_GEODE =
            createKey("quasium_geode");

    // Smokelands features, listed in the Smokelands biomes.
    public static final ResourceKey<ConfiguredFeature<?, ?>> SMOKE_GEODE = createKey("smoke_geode");
    public static final ResourceKey<ConfiguredFeature<?, ?>> DREAM_QUARTZ_GEODE = createKey("dream_quartz_geode");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HOOKAH_TREE = createKey("hookah_tree");
    public static final ResourceKey<ConfiguredFeature<?, ?>> ASH_CACTUS_PATCH = createKey("ash_cactus_patch");
    public static final ResourceKey<ConfiguredFeature<?, ?>> PRIMORDIAL_TOBACCO_PATCH =
            createKey("primordial_tobacco_patch");

    /** The ground each note's clots lie on: the floor of the biome the note belongs to. */
    public static final Map<NoteType, Supplier<Block>> CLOT_GROUND = Map.of(
            NoteType.ASH, SmokelandsBlocks.ASH_SAND, NoteType.RESIN, SmokelandsBlocks.ASH_SAND,
            NoteType.DEW, SmokelandsBlocks.ASH_SAND, NoteType.MENTHOL, SmokelandsBlocks.ASH_SAND,
            NoteType.EMBER, SmokelandsBlocks.SOOT_MUD, NoteType.NECTAR, SmokelandsBlocks.NICOTINE_MOSS);

    /**
     * Number of placement tries in one random patch; each try can add at most one plant, so a
     * patch holds 0 to 8 plants.
     */
    private static final int PATCH_TRIES = 8;

    /** For example, ember gives "quasium:ember_clots". */
    public static ResourceKey<ConfiguredFeature<?, ?>> clots(NoteType note) {
        // The key path is the note id plus "_clots". ModPlacedFeatures reuses this location for
        // its placed feature, so both registries share one name per note.
        return createKey(note.id() + "_clots");
    }

    /**
     * Every key built here lives in the configured feature registry under the "quasium" namespace.
     */
    private static ResourceKey<ConfiguredFeature<?, ?>> createKey(String name) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE,
                ResourceLocation.fromNamespaceAndPath("quasium", name));
    }

    public static void bootstrap(BootstrapContext<ConfiguredFeature<?, ?>> context) {
        // There is only one target, so the ore replaces blocks in the deepslate ore replaceables
        // tag and never replaces plain stone.
        List<OreConfiguration.TargetBlockState> deepslateOres = List.of(
                OreConfiguration.target(
                        new TagMatchTest(BlockTags.DEEPSLATE_ORE_REPLACEABLES),
                        ModBlocks.DEEPSLATE_QUASIUM_ORE.get().defaultBlockState()));

        // The 4 is OreConfiguration's vein size, which limits how many blocks one vein can
        // replace.
        context.register(QUASIUM_ORE,
                new ConfiguredFeature<>(Feature.ORE, new OreConfiguration(deepslateOres, 4)));

        // Dikar, bolotnik and ledyanoy need a dirt-tagged block beneath them, while peschanik
        // needs sand.
        context.register(PATCH_DIKAR,
                patch(ModBlocks.DIKAR_CROP.get(), BlockTags.DIRT));
        context.register(PATCH_PESCHANIK,
                patch(ModBlocks.PESCHANIK_CROP.get(), BlockTags.SAND));
        context.register(PATCH_BOLOTNIK,
                patch(ModBlocks.BOLOTNIK_CROP.get(), BlockTags.DIRT));
        context.register(PATCH_LEDYANOY,
                patch(ModBlocks.LEDYANOY_CROP.get(), BlockTags.DIRT));

        // Runs the custom geode feature from SelectionRegistry rather than Feature.GEODE, using
        // calcite as the middle layer. The bud list is mapped from BUD_STAGES in stream order,
        // which keeps the stage order.
        context.register(QUASIUM_GEODE,
                new ConfiguredFeature<>(SelectionRegistry.QUASIUM_GEODE.get(),
                        geode(SelectionRegistry.QUASIUM_CRUST.get(), SelectionRegistry.BUDDING_QUASIUM.get(),
                                Blocks.CALCITE, SelectionRegistry.BUD_STAGES.stream()
                                        .map(budStage -> budStage.get().defaultBlockState()).toList())));

        // This entry carries no configuration, so its whole shape comes from the
        // SmokelandsWorldgen feature.
        context.register(SMOKE_GEODE, new ConfiguredFeature<>(SmokelandsWorldgen.SMOKE_GEODE.get(),
                NoneFeatureConfiguration.INSTANCE));
        // The quasium geode's shape, walled in petrified smoke around ash stone, with dream quartz
        // buds on budding dream quartz.
        context.register(DREAM_QUARTZ_GEODE, new ConfiguredFeature<>(Feature.GEODE,
                geode(SmokelandsBlocks.PETRIFIED_SMOKE.get(), SmokelandsBlocks.BUDDING_DREAM_QUARTZ.get(),
                        SmokelandsBlocks.ASH_STONE.get(), List.of(
                                SmokelandsBlocks.DREAM_QUARTZ_BUD.get().defaultBlockState(),
                                SmokelandsBlocks.DREAM_QUARTZ_CLUSTER.get().defaultBlockState()))));
        // A hookah log trunk of 4 to 6 blocks topped with two blocks of nicotine leaves, persistent
        // so they do not decay.
        context.register(HOOKAH_TREE, new ConfiguredFeature<>(Feature.BLOCK_COLUMN,
                new BlockColumnConfiguration(List.of(
                        BlockColumnConfiguration.layer(UniformInt.of(4, 6),
                                BlockStateProvider.simple(SmokelandsBlocks.HOOKAH_LOG.get())),
                        BlockColumnConfiguration.layer(ConstantInt.of(2),
                                BlockStateProvider.simple(SmokelandsBlocks.NICOTINE_LEAVES.get().defaultBlockState()
                                        .setValue(LeavesBlock.PERSISTENT, true)))),
                        Direction.UP, BlockPredicate.ONLY_IN_AIR_PREDICATE, false)));
        // Ash cactus is placed only where the block directly below is ash sand; patch() adds the
        // air check.
        context.register(ASH_CACTUS_PATCH, patch(SmokelandsBlocks.ASH_CACTUS.get(),
                BlockPredicate.matchesBlocks(Direction.DOWN.getNormal(), SmokelandsBlocks.ASH_SAND.get())));
        // Primordial tobacco keeps itself to moss, soot mud and dirt, so air is the only test here.
        context.register(PRIMORDIAL_TOBACCO_PATCH, patch(SmokelandsBlocks.PRIMORDIAL_TOBACCO.get(),
                BlockPredicate.ONLY_IN_AIR_PREDICATE));
        // Registers one clot patch for every NoteType. Both SmokelandsBlocks.CLOTS and CLOT_GROUND
        // need an entry for each note, because a missing one makes Map.get return null and the
        // following get() call throws.
        for (NoteType note : NoteType.values()) {
            context.register(clots(note), patch(SmokelandsBlocks.CLOTS.get(note).get(),
                    BlockPredicate.matchesBlocks(Direction.DOWN.getNormal(), CLOT_GROUND.get(note).get())));
        }
    }

    /**
     * Positional GeodeConfiguration. Crust fills both the inner and outer layer slots, with the
     * budding block as the inner alternate and the middle block (calcite for quasium) between. A
     * crack chance of 0.0 means no crack is generated. The 0.35 chance applies to bud placement
     * and 0.083 to the budding alternate. Since placementsRequireLayer0Alternate is true, buds
     * attach only to budding blocks, in the order of the bud states given.
     */
    private static GeodeConfiguration geode(Block crustBlock, Block budding, Block middle, List<BlockState> buds) {
        // One provider serves both the inner and outer layer slots, so the two layers are the same
        // block.
        BlockStateProvider crust = BlockStateProvider.simple(crustBlock);

        // In order, the block settings give an air interior, the inner layer, its budding
        // alternate, the middle, the outer layer and the buds. Blocks in the features cannot
        // replace tag are never overwritten, and a single block from the geode invalid blocks tag
        // (threshold 1) is enough to cancel the geode. Layer thicknesses grow outward from 2.0 to
        // 5.0. The remaining numbers are the outer wall distance (4 to 6), 4 distribution points,
        // a point offset of 1 to 2, a generation offset of -16 to 16 and a noise multiplier of
        // 0.02.
        return new GeodeConfiguration(
                new GeodeBlockSettings(
                        BlockStateProvider.simple(Blocks.AIR),
                        crust,
                        BlockStateProvider.simple(budding),
                        BlockStateProvider.simple(middle),
                        crust,
                        buds,
                        BlockTags.FEATURES_CANNOT_REPLACE,
                        BlockTags.GEODE_INVALID_BLOCKS),
                new GeodeLayerSettings(2.0, 2.5, 3.6, 5.0),
                new GeodeCrackSettings(0.0, 2.0, 2),
                0.35,
                0.083,
                true,
                UniformInt.of(4, 6),
                ConstantInt.of(4),
                UniformInt.of(1, 2),
                -16, 16, 0.02, 1);
    }

    /**
     * Wraps the ground tag in a predicate that checks the block one step down from each try.
     */
    private static ConfiguredFeature<RandomPatchConfiguration, ?>
            patch(Block crop, TagKey<Block> groundTag) {
        return patch(crop, BlockPredicate.matchesTag(Direction.DOWN.getNormal(), groundTag));
    }

    private static ConfiguredFeature<RandomPatchConfiguration, ?>
            patch(Block crop, BlockPredicate ground) {
        // A try places the crop only if its target is air and the ground predicate passes, because
        // allOf needs every predicate to succeed.
        BlockPredicate placement = BlockPredicate.allOf(BlockPredicate.ONLY_IN_AIR_PREDICATE, ground);

        // Runs PATCH_TRIES tries scattered up to 7 blocks horizontally and 3 vertically around the
        // origin. Each try places the crop's default state only where placement passes. For
        // example, if 3 of the 8 tries land over the wrong ground, the patch gets at most 5
        // plants.
        return new ConfiguredFeature<>(Feature.RANDOM_PATCH,
                new RandomPatchConfiguration(
                        PATCH_TRIES, 7, 3,
                        PlacementUtils.filtered(Feature.SIMPLE_BLOCK,
                                new SimpleBlockConfiguration(
                                        BlockStateProvider.simple(crop.defaultBlockState())),
                                placement)));
    }
}
