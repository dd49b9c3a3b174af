/*
 * Holds the resource keys naming the Smokelands dimension, its sky effects and its four biomes,
 * all in the quasium namespace, and tests whether a level is that dimension.
 */
package net.norralix.quasium.smokelands;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class SmokelandsDimension {

    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION, id("smokelands"));
    public static final ResourceLocation EFFECTS = id("smokelands");

    public static final ResourceKey<Biome> ASH_DUNES = biome("ash_dunes");
    public static final ResourceKey<Biome> SMOKE_SEA = biome("smoke_sea");
    public static final ResourceKey<Biome> COAL_MARSH = biome("coal_marsh");
    public static final ResourceKey<Biome> NICOTINE_JUNGLE = biome("nicotine_jungle");

    private SmokelandsDimension() {}

    /**
     * Compares by identity, which works because ResourceKey.create interns its keys, so the same
     * registry and location always yield the same instance.
     */
    public static boolean contains(final Level level) {
        return level.dimension() == LEVEL;
    }

    public static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", path);
    }

    private static ResourceKey<Biome> biome(final String name) {
        return ResourceKey.create(Registries.BIOME, id(name));
    }

}
