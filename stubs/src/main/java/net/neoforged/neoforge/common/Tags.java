// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;

/** The common ("c") tags. */
public class Tags {
    private static <T> TagKey<T> common(ResourceKey<? extends Registry<T>> registry, String path) {
        return TagKey.create(registry, ResourceLocation.fromNamespaceAndPath("c", path));
    }

    /**
     * Only these five biome tags are defined here, while NeoForge's Tags.Biomes holds many more
     * common biome tags.
     */
    public static class Biomes {
        public static final TagKey<Biome> IS_JUNGLE = common(Registries.BIOME, "is_jungle");
        public static final TagKey<Biome> IS_MUSHROOM = common(Registries.BIOME, "is_mushroom");
        public static final TagKey<Biome> IS_OCEAN = common(Registries.BIOME, "is_ocean");
        public static final TagKey<Biome> IS_SNOWY = common(Registries.BIOME, "is_snowy");
        public static final TagKey<Biome> IS_SWAMP = common(Registries.BIOME, "is_swamp");
    }

    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = common(Registries.ENTITY_TYPE, "bosses");
    }

    public static class Items {
        public static final TagKey<Item> TOOLS_FISHING_ROD = common(Registries.ITEM, "tools/fishing_rod");
        public static final TagKey<Item> TOOLS_SHEAR = common(Registries.ITEM, "tools/shear");
    }
}
