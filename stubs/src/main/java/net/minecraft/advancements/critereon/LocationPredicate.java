// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Minecraft's LocationPredicate also tests x and z, structures, light, block, fluid, smoke and sky
 * access; this stub keeps only y, biomes and dimension.
 */
public record LocationPredicate(MinMaxBounds.Doubles y, Optional<HolderSet<Biome>> biomes,
        Optional<ResourceKey<Level>> dimension) {
    /** Biomes as "#tag" or one id (the mod's forms); a vanilla biome the stand-in lacks is a reference by its key. */
    private static final Codec<HolderSet<Biome>> BIOMES = new Codec<>() {
        @Override
        public <T> DataResult<Pair<HolderSet<Biome>, T>> decode(DynamicOps<T> ops, T input) {
            if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "cannot look up biomes without registries");
            // Minecraft's biome codec also reads a list of ids; this one reads a single string
            // only, so a list fails to decode.
            return Codec.STRING.decode(ops, input).map(pair -> pair.mapFirst(
                    name -> name.startsWith("#") ? tag(registryOps, name) : HolderSet.direct(biome(registryOps, name))));
        }

        private static HolderSet<Biome> tag(RegistryOps<?> ops, String name) {
            TagKey<Biome> tag = TagKey.create(Registries.BIOME, ResourceLocation.parse(name.substring(1)));
            return ops.<Biome>getter(Registries.BIOME).orElseThrow().getOrThrow(tag);
        }

        private static Holder<Biome> biome(RegistryOps<?> ops, String name) {
            ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.parse(name));
            return ops.<Biome>getter(Registries.BIOME).orElseThrow().get(key).<Holder<Biome>>map(found -> found)
                    .orElseGet(() -> Holder.Reference.createStandAlone(ops.<Biome>owner(Registries.BIOME).orElseThrow(), key));
        }

        @Override
        public <T> DataResult<T> encode(HolderSet<Biome> input, DynamicOps<T> ops, T prefix) {
            if (input.unwrap().right().filter(holders -> holders.size() != 1).isPresent()) {
                return DataResult.error(() -> "only a tag or one biome is written");
            }
            String written = input.unwrap().map(tag -> "#" + tag.location(), holders -> holders.getFirst().unwrapKey().orElseThrow().location().toString());
            return Codec.STRING.encode(written, ops, prefix);
        }
    };
    /**
     * Any x or z bounds under "position" are ignored here, while Minecraft reads and tests all
     * three axes.
     */
    private static final Codec<MinMaxBounds.Doubles> POSITION = MinMaxBounds.Doubles.CODEC.optionalFieldOf("y", MinMaxBounds.Doubles.ANY).codec();
    public static final Codec<LocationPredicate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            POSITION.optionalFieldOf("position", MinMaxBounds.Doubles.ANY).forGetter(LocationPredicate::y),
            BIOMES.optionalFieldOf("biomes").forGetter(LocationPredicate::biomes),
            ResourceKey.codec(Registries.DIMENSION).optionalFieldOf("dimension").forGetter(LocationPredicate::dimension)
    ).apply(instance, LocationPredicate::new));


    public boolean matches(ServerLevel level, double x, double atY, double z) {
        if (!y.matches(atY)) {
            return false;
        }
        if (dimension.isPresent() && dimension.get() != level.dimension()) {
            return false;
        }
        // Minecraft also fails the biome test when the block at the position is not loaded; this
        // stub looks the biome up regardless.
        if (biomes.isPresent()) {
            Holder<Biome> biome = level.getBiome(BlockPos.containing(x, atY, z));
            return biomes.get().contains(biome);
        }
        return true;
    }

    public static class Builder {
        private MinMaxBounds.Doubles y = MinMaxBounds.Doubles.ANY;
        private Optional<HolderSet<Biome>> biomes = Optional.empty();
        private Optional<ResourceKey<Level>> dimension = Optional.empty();

        public static Builder location() {
            return new Builder();
        }

        public static Builder inBiome(Holder<Biome> biome) {
            return location().setBiomes(HolderSet.direct(biome));
        }

        public static Builder inDimension(ResourceKey<Level> dimension) {
            return location().setDimension(dimension);
        }

        public static Builder atYLocation(MinMaxBounds.Doubles y) {
            return location().setY(y);
        }

        public Builder setBiomes(HolderSet<Biome> biomes) {
            this.biomes = Optional.of(biomes);
            return this;
        }

        public Builder setDimension(ResourceKey<Level> dimension) {
            this.dimension = Optional.of(dimension);
            return this;
        }

        public Builder setY(MinMaxBounds.Doubles y) {
            this.y = y;
            return this;
        }

        public LocationPredicate build() {
            return new LocationPredicate(y, biomes, dimension);
        }
    }
}
