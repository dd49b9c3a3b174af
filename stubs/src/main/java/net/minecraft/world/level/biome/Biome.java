// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;

public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;

    public Biome(boolean hasPrecipitation, float temperature, float downfall) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
    }

    /** The biome a plain level stands in: plains from the level's registries. */
    public static Holder<Biome> defaultHolder(RegistryAccess registries) {
        return registries.registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS);
    }

    public boolean hasPrecipitation() {
        return this.hasPrecipitation;
    }

    public float getBaseTemperature() {
        return this.temperature;
    }

    public float getDownfall() {
        return this.downfall;
    }

    public boolean coldEnoughToSnow(BlockPos pos) {
        return this.temperature - (Math.max(0, pos.getY() - 80) * 0.05F / 40.0F) < 0.15F;
    }

    public boolean warmEnoughToRain(BlockPos pos) {
        return !this.coldEnoughToSnow(pos);
    }

    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!this.hasPrecipitation) return Precipitation.NONE;
        return this.coldEnoughToSnow(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW;
    }
}
