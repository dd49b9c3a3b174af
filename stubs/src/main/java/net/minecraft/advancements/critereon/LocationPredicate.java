// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public record LocationPredicate(MinMaxBounds.Doubles y, Optional<HolderSet<Biome>> biomes,
        Optional<ResourceKey<Level>> dimension) {

    public boolean matches(ServerLevel level, double x, double atY, double z) {
        if (!y.matches(atY)) {
            return false;
        }
        if (dimension.isPresent() && dimension.get() != level.dimension()) {
            return false;
        }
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
