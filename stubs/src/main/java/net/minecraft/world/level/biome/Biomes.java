// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Biomes {
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains"));
    public static final ResourceKey<Biome> DESERT = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("desert"));
    public static final ResourceKey<Biome> SNOWY_PLAINS = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("snowy_plains"));
    public static final ResourceKey<Biome> JUNGLE = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("jungle"));
    public static final ResourceKey<Biome> SWAMP = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("swamp"));
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("mushroom_fields"));
    public static final ResourceKey<Biome> OCEAN = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("ocean"));
    public static final ResourceKey<Biome> DEEP_DARK = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("deep_dark"));
    public static final ResourceKey<Biome> CHERRY_GROVE = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("cherry_grove"));
    public static final ResourceKey<Biome> FOREST = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("forest"));
    public static final ResourceKey<Biome> TAIGA = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("taiga"));
    public static final ResourceKey<Biome> SAVANNA = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("savanna"));
    public static final ResourceKey<Biome> BADLANDS = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("badlands"));
    public static final ResourceKey<Biome> RIVER = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("river"));
    public static final ResourceKey<Biome> BEACH = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("beach"));
    public static final ResourceKey<Biome> NETHER_WASTES = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("nether_wastes"));
    public static final ResourceKey<Biome> THE_END = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("the_end"));
}
