// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.registries.datamaps.builtin;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public class NeoForgeDataMaps {
    public static final DataMapType<VillagerProfession, RaidHeroGift> RAID_HERO_GIFTS = new DataMapType<>(
            Registries.VILLAGER_PROFESSION, ResourceLocation.fromNamespaceAndPath("neoforge", "raid_hero_gifts"), RaidHeroGift.CODEC);

    /** Every data map above, for the host to load. */
    public static List<DataMapType<?, ?>> all() {
        return List.of(RAID_HERO_GIFTS);
    }
}
