// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;

public class Biome {
    /** The climate and the features of a biome file; its effects and spawners are not read (no rendering, no worldgen). */
    public static final com.mojang.serialization.Codec<Biome> DIRECT_CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
                    com.mojang.serialization.Codec.BOOL.fieldOf("has_precipitation").forGetter(Biome::hasPrecipitation),
                    com.mojang.serialization.Codec.FLOAT.fieldOf("temperature").forGetter(Biome::getBaseTemperature),
                    com.mojang.serialization.Codec.FLOAT.fieldOf("downfall").forGetter(Biome::getDownfall),
                    BiomeGenerationSettings.CODEC.forGetter(Biome::getGenerationSettings)
            ).apply(instance, Biome::new));

    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;
    private final BiomeGenerationSettings generationSettings;

    public Biome(boolean hasPrecipitation, float temperature, float downfall) {
        this(hasPrecipitation, temperature, downfall, BiomeGenerationSettings.EMPTY);
    }

    public Biome(boolean hasPrecipitation, float temperature, float downfall, BiomeGenerationSettings generationSettings) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
        this.generationSettings = generationSettings;
    }

    @javax.annotation.Nullable
    private static Holder.Reference<Biome> builtInPlains;

    /**
     * The biome a plain level stands in: plains from the level's registries, else (Minecraft's own biomes come from its
     * built-in data, which the stand-in lacks) plains of its own, rainy and mild.
     */
    public static Holder<Biome> defaultHolder(@javax.annotation.Nullable RegistryAccess registries) {
        java.util.Optional<? extends Holder<Biome>> registered = registries == null ? java.util.Optional.empty()
                : registries.<Biome>registry(Registries.BIOME).flatMap(biomes -> biomes.getHolder(Biomes.PLAINS));
        if (registered.isPresent()) return registered.get();
        synchronized (Biome.class) {
            if (builtInPlains == null) {
                builtInPlains = Holder.Reference.createStandAlone(null, Biomes.PLAINS);
                builtInPlains.bindValue(new Biome(true, 0.8F, 0.4F));
            }
            return builtInPlains;
        }
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return this.generationSettings;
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
        // Minecraft also adds a noise term per column to the height drop, but here the temperature
        // falls only by 0.05 per 40 blocks above y 80, so a 0.2 biome is down to about 0.149 at y
        // 121 and snows.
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
