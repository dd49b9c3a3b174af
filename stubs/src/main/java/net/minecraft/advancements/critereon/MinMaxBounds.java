// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;

public interface MinMaxBounds<T extends Number> {
    Optional<T> min();

    Optional<T> max();

    record Doubles(Optional<Double> min, Optional<Double> max) implements MinMaxBounds<Double> {
        public static final Doubles ANY = new Doubles(Optional.empty(), Optional.empty());
        /**
         * Minecraft's bounds codec also reads a bare number as an exact bound. This one reads only
         * the object with optional min and max.
         */
        public static final Codec<Doubles> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.optionalFieldOf("min").forGetter(Doubles::min),
                Codec.DOUBLE.optionalFieldOf("max").forGetter(Doubles::max)
        ).apply(instance, Doubles::new));

        public static Doubles exactly(double value) {
            return new Doubles(Optional.of(value), Optional.of(value));
        }

        public static Doubles between(double min, double max) {
            return new Doubles(Optional.of(min), Optional.of(max));
        }

        public static Doubles atLeast(double min) {
            return new Doubles(Optional.of(min), Optional.empty());
        }

        public static Doubles atMost(double max) {
            return new Doubles(Optional.empty(), Optional.of(max));
        }

        public boolean matches(double value) {
            return min.map(low -> low <= value).orElse(true) && max.map(high -> value <= high).orElse(true);
        }
    }

    record Ints(Optional<Integer> min, Optional<Integer> max) implements MinMaxBounds<Integer> {
        public static final Ints ANY = new Ints(Optional.empty(), Optional.empty());

        public static Ints exactly(int value) {
            return new Ints(Optional.of(value), Optional.of(value));
        }

        public static Ints atLeast(int min) {
            return new Ints(Optional.of(min), Optional.empty());
        }

        public boolean matches(int value) {
            return min.map(low -> low <= value).orElse(true) && max.map(high -> value <= high).orElse(true);
        }
    }
}
