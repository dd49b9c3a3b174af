/*
 * Declares the Smokelands world-generation keys and registers its loot entry type, structure
 * types, structure piece types and geode feature through the shared deferred registers in
 * SmokelandsRegistry. Every registration is a static field initialiser, so these registrations are
 * queued only once this class is initialised; the empty load() exists to force that. It also
 * offers a package-level dry-ground check that structure code can use to find a flat, fluid-free
 * footprint and its mean height.
 */
package net.norralix.quasium.smokelands.world;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.SmokelandsRegistry;

/**
 * Smokelands worldgen: structure keys, tags and deferred registrations.
 */
public final class SmokelandsWorldgen {

    /** Smoke ruins chest contents. */
    public static final ResourceKey<LootTable> RUINS_CHEST = ResourceKey.create(
            Registries.LOOT_TABLE, SmokelandsDimension.id("chests/smoke_ruins"));

    /**
     * Shares its path with the RUINED_PORTAL structure type below; this key names a structure
     * entry, while the type only supplies the codec that decodes such entries.
     */
    public static final ResourceKey<Structure> RUINED_PORTAL_KEY = ResourceKey.create(
            Registries.STRUCTURE, SmokelandsDimension.id("ruined_smoke_portal"));

    /** Structures shown on Sultan maps. */
    public static final TagKey<Structure> ON_SULTAN_MAPS = TagKey.create(Registries.STRUCTURE,
            SmokelandsDimension.id("on_sultan_maps"));

    // Loot entry types.
    public static final DeferredHolder<LootPoolEntryType, LootPoolEntryType> OPTIONAL_ITEM =
            SmokelandsRegistry.LOOT_ENTRIES.register("optional_item",
                    () -> new LootPoolEntryType(OptionalItemEntry.CODEC));

    /**
     * The outer lambda is the deferred factory, and the inner lambda implements StructureType's
     * single codec method, so each type just hands out its structure's codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<RuinsStructure>> RUINS =
            SmokelandsRegistry.STRUCTURE_TYPES.register("smoke_ruins", () -> () -> RuinsStructure.CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<ArenaStructure>> ARENA =
            SmokelandsRegistry.STRUCTURE_TYPES.register("sultan_arena", () -> () -> ArenaStructure.CODEC);
    /** Structure type of the ruined smoke portal. */
    public static final DeferredHolder<StructureType<?>, StructureType<RuinedPortalStructure>> RUINED_PORTAL =
            SmokelandsRegistry.STRUCTURE_TYPES.register("ruined_smoke_portal", () -> () -> RuinedPortalStructure.CODEC);
    /**
     * The cast picks the ContextlessType form, whose single method rebuilds a piece from its saved
     * tag alone, so RuinsPiece::new must accept a CompoundTag.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> RUINS_PIECE =
            SmokelandsRegistry.STRUCTURE_PIECES.register("smoke_ruins",
                    () -> (StructurePieceType.ContextlessType) RuinsPiece::new);
    /** Smoke geode feature. */
    public static final DeferredHolder<Feature<?>, SmokeGeodeFeature> SMOKE_GEODE =
            SmokelandsRegistry.FEATURES.register("smoke_geode", SmokeGeodeFeature::new);

    /**
     * Same pattern as the ruins piece, so ArenaPiece::new must also take just the saved tag.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> ARENA_PIECE =
            SmokelandsRegistry.STRUCTURE_PIECES.register("sultan_arena",
                    () -> (StructurePieceType.ContextlessType) ArenaPiece::new);

    private SmokelandsWorldgen() {
    }

    /** Loads this class so its deferred registrations run. */
    public static void load() {
    }

    /**
     * The average surface height at the centre and four corners of a footprint,
     * or empty when any sample is covered by fluid (world surface differs from
     * ocean floor) or the heights differ by more than {@code maxSlope}.
     */
    static Optional<Integer> dryGround(Structure.GenerationContext context,
            int centreX, int centreZ, int reach, int maxSlope) {
        // The corners sit reach blocks out on both axes. For example, reach 4 around (100, 200)
        // samples (96, 196), (104, 196), (96, 204) and (104, 204), plus the centre.
        int[][] samples = {{0, 0}, {-reach, -reach}, {reach, -reach}, {-reach, reach}, {reach, reach}};
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        int sum = 0;
        for (int[] offset : samples) {
            int x = centreX + offset[0];
            int z = centreZ + offset[1];
            int surface = height(context, x, z, Heightmap.Types.WORLD_SURFACE_WG);
            // A single covered sample rejects the whole footprint at once, without sampling the
            // remaining points.
            if (surface != height(context, x, z, Heightmap.Types.OCEAN_FLOOR_WG)) {
                return Optional.empty();
            }
            lowest = Math.min(lowest, surface);
            highest = Math.max(highest, surface);
            sum += surface;
        }
        // Integer division truncates. For heights 64, 65, 66, 64 and 66 the spread is 2 and the
        // sum 325, giving 65. With maxSlope 1 the same heights give empty.
        return highest - lowest > maxSlope ? Optional.empty() : Optional.of(sum / samples.length);
    }

    /**
     * Worldgen heights come from the chunk generator rather than placed blocks, using the
     * context's height accessor and random state so the result matches what will generate.
     */
    private static int height(Structure.GenerationContext context, int x, int z, Heightmap.Types type) {
        return context.chunkGenerator().getFirstOccupiedHeight(
                x, z, type, context.heightAccessor(), context.randomState());
    }
}
