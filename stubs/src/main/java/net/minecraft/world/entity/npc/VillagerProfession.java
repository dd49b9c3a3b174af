// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.npc;

import java.util.function.Predicate;

import com.google.common.collect.ImmutableSet;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Only four professions are registered here, each with job-site tests that are always false, no
 * items or blocks and a null work sound; most of the game's professions have job sites and sounds.
 */
public record VillagerProfession(String name, Predicate<Holder<PoiType>> heldJobSite,
                                 Predicate<Holder<PoiType>> acquirableJobSite, ImmutableSet<Item> requestedItems,
                                 ImmutableSet<Block> secondaryPoi, SoundEvent workSound) {
    public static final VillagerProfession NONE = register("none");
    public static final VillagerProfession CARTOGRAPHER = register("cartographer");
    public static final VillagerProfession FARMER = register("farmer");
    public static final VillagerProfession LIBRARIAN = register("librarian");

    private static VillagerProfession register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, ResourceLocation.withDefaultNamespace(name),
                new VillagerProfession(name, poi -> false, poi -> false, ImmutableSet.of(), ImmutableSet.of(), null));
    }

    @Override
    public String toString() {
        return this.name;
    }
}
