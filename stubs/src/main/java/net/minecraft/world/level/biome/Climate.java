// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.biome;

/** Climate points: where a spot lies in the six climate values a multi-noise biome source chooses by. */
public final class Climate {
    private Climate() {
    }

    public static TargetPoint target(float temperature, float humidity, float continentalness, float erosion, float depth, float weirdness) {
        return new TargetPoint(quantizeCoord(temperature), quantizeCoord(humidity), quantizeCoord(continentalness),
                quantizeCoord(erosion), quantizeCoord(depth), quantizeCoord(weirdness));
    }

    public static long quantizeCoord(float value) {
        return (long) (value * 10000.0F);
    }

    /** A sampler that puts every spot at the middle of every climate value. */
    public static Sampler empty() {
        return (x, y, z) -> new TargetPoint(0L, 0L, 0L, 0L, 0L, 0L);
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
        long distanceSquared(TargetPoint other) {
            long t = temperature - other.temperature, h = humidity - other.humidity, c = continentalness - other.continentalness;
            long e = erosion - other.erosion, d = depth - other.depth, w = weirdness - other.weirdness;
            return t * t + h * h + c * c + e * e + d * d + w * w;
        }
    }

    /** Gives the climate point at quarter coordinates. */
    @FunctionalInterface
    public interface Sampler {
        TargetPoint sample(int x, int y, int z);
    }
}
