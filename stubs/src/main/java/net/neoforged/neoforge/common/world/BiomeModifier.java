// Stand-in for NeoForge (not served by any registry): only what quasium's data uses.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** A change to biomes, from a data pack's neoforge/biome_modifier folder; held, not applied (no worldgen runs). */
public interface BiomeModifier {
    Codec<BiomeModifier> DIRECT_CODEC = Codec.STRING.dispatch("type", BiomeModifier::type, BiomeModifier::codecOf);

    String type();

    private static MapCodec<? extends BiomeModifier> codecOf(String type) {
        return type.equals("neoforge:add_features") ? BiomeModifiers.AddFeaturesBiomeModifier.CODEC : null;
    }
}
