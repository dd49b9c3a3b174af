// Stand-in for net.minecraft (not served by any registry): only what quasium's data uses.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A biome's placed features, one set for each decoration step in order (carvers are not read). */
public class BiomeGenerationSettings {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings(List.of());
    public static final MapCodec<BiomeGenerationSettings> CODEC = RegistryCodecs.homogeneousList(Registries.PLACED_FEATURE).listOf()
            .fieldOf("features").xmap(BiomeGenerationSettings::new, BiomeGenerationSettings::features);

    private final List<HolderSet<PlacedFeature>> features;

    private BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
        this.features = List.copyOf(features);
    }

    public List<HolderSet<PlacedFeature>> features() {
        return features;
    }
}
