package net.norralix.quasium.selection.trade;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.norralix.quasium.selection.SelectionConfig;

/**
 * Adds a treasure map to the Abandoned Lounge, marked with a red X, to the cartographer's apprentice-level trades.
 */
@EventBusSubscriber(modid = "quasium")
public final class CartographerMaps {

    /**
     * Structures a map to the Lounge points to.
     */
    public static final TagKey<Structure> ON_ABANDONED_LOUNGE_MAPS = TagKey.create(Registries.STRUCTURE,
            ResourceLocation.fromNamespaceAndPath("quasium", "on_abandoned_lounge_maps"));

    /**
     * Translation key for the map's name.
     */
    public static final String LOUNGE_MAP_NAME = "item.quasium.abandoned_lounge_map";

    /**
     * Villager level the map is offered at (apprentice).
     */
    public static final int LOUNGE_MAP_LEVEL = 2;

    private CartographerMaps() {
    }

    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        // Trades of every other profession are left as they are.
        if (event.getType() != VillagerProfession.CARTOGRAPHER) return;

        // The price is read from config when the event fires. The offer allows 12 uses and gives 5
        // villager experience.
        event.getTrades().get(LOUNGE_MAP_LEVEL).add(new VillagerTrades.TreasureMapForEmeralds(
                SelectionConfig.LOUNGE_MAP_PRICE.get(), ON_ABANDONED_LOUNGE_MAPS, LOUNGE_MAP_NAME,
                MapDecorationTypes.RED_X, 12, 5));
    }
}
