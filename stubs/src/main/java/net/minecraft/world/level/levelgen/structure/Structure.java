// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A structure: its settings, and where in a chunk it starts and with which pieces. */
public abstract class Structure {
    /** The settings sit beside the type's own fields; spawn overrides and terrain adaptation are not read. */
    private static final MapCodec<StructureSettings> SETTINGS_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(StructureSettings::biomes),
            GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(StructureSettings::step)
    ).apply(instance, StructureSettings::new));
    /** By the type's id (vanilla's jigsaw type is registered with StructureType). */
    public static final Codec<Structure> DIRECT_CODEC = BuiltInRegistries.STRUCTURE_TYPE.byNameCodec().dispatch(Structure::type, StructureType::codec);
    public static final Codec<Holder<Structure>> CODEC = RegistryFileCodec.create(Registries.STRUCTURE, DIRECT_CODEC);

    static {
        Objects.requireNonNull(StructureType.JIGSAW);
    }

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return SETTINGS_CODEC.forGetter(structure -> structure.settings);
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> constructor) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(settingsCodec(instance)).apply(instance, constructor));
    }

    public HolderSet<Biome> biomes() {
        return settings.biomes();
    }

    public StructureSettings settings() {
        return settings;
    }

    /** Lays the structure out for the chunk; an invalid start when it declines the chunk. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager templateManager, long seed, ChunkPos chunkPos, int references,
            LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        GenerationContext context = new GenerationContext(registryAccess, chunkGenerator, biomeSource, randomState,
                templateManager, seed, chunkPos, heightAccessor, validBiome);
        Optional<GenerationStub> stub = findGenerationPoint(context);
        if (stub.isPresent()) {
            StructurePiecesBuilder builder = stub.get().getPiecesBuilder();
            StructureStart start = new StructureStart(this, chunkPos, references, builder.build());
            if (start.isValid()) return start;
        }
        return StructureStart.INVALID_START;
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** The biomes a structure may start in, and the step it is placed in. */
    public record StructureSettings(HolderSet<Biome> biomes, GenerationStep.Decoration step) {
    }

    /** Everything finding a start point may use; the random is seeded from the seed and the chunk. */
    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager structureTemplateManager, RandomSource random, long seed,
            ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos,
                LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
            this(registryAccess, chunkGenerator, biomeSource, randomState, structureTemplateManager,
                    RandomSource.create(seed ^ (chunkPos.x * 341873128712L + chunkPos.z * 132897987541L)), seed, chunkPos,
                    heightAccessor, validBiome);
        }
    }

    /** Where a structure starts, and how its pieces are laid out from there. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
