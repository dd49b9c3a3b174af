// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Trade tables per profession; filled by the villager trades event. */
public class VillagerTrades {
    /**
     * The tables start empty: levels 1 to 5 of cartographer, farmer and librarian, and wandering
     * levels 1 and 2, hold no listings until the trades event adds some, where the game fills them
     * with its own trades.
     */
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> TRADES = new HashMap<>();
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> EXPERIMENTAL_TRADES = new HashMap<>();
    public static final Int2ObjectMap<ItemListing[]> WANDERING_TRADER_TRADES = new Int2ObjectOpenHashMap<>();
    public static final List<Pool> EXPERIMENTAL_WANDERING_TRADER_TRADES = new ArrayList<>();

    static {
        for (VillagerProfession profession : List.of(VillagerProfession.CARTOGRAPHER, VillagerProfession.FARMER,
                VillagerProfession.LIBRARIAN)) {
            Int2ObjectMap<ItemListing[]> levels = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) levels.put(level, new ItemListing[0]);
            TRADES.put(profession, levels);
        }
        WANDERING_TRADER_TRADES.put(1, new ItemListing[0]);
        WANDERING_TRADER_TRADES.put(2, new ItemListing[0]);
    }

    /** A pool of wandering trader listings and how many of it are offered. */
    public static final class Pool {
        private final ItemListing[] left;
        private final Integer right;

        public Pool(ItemListing[] left, Integer right) {
            this.left = left;
            this.right = right;
        }

        public ItemListing[] getLeft() {
            return this.left;
        }

        public Integer getRight() {
            return this.right;
        }
    }

    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }

    public static class TreasureMapForEmeralds implements ItemListing {
        private final int emeraldCost;
        private final TagKey<Structure> destination;
        private final String displayName;
        private final Holder<?> destinationType;
        private final int maxUses;
        private final int villagerXp;

        public TreasureMapForEmeralds(int emeraldCost, TagKey<Structure> destination, String displayName,
                                      Holder<?> destinationType, int maxUses, int villagerXp) {
            this.emeraldCost = emeraldCost;
            this.destination = destination;
            this.displayName = displayName;
            this.destinationType = destinationType;
            this.maxUses = maxUses;
            this.villagerXp = villagerXp;
        }

        public TagKey<Structure> destination() {
            return this.destination;
        }

        public String displayName() {
            return this.displayName;
        }

        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            // Always gives an offer holding a plain named map; the game's listing searches for the
            // nearest destination structure and gives null off the server or when none is found.
            ItemStack map = new ItemStack(Items.FILLED_MAP);
            map.set(net.minecraft.core.component.DataComponents.ITEM_NAME, Component.translatable(this.displayName));
            return new MerchantOffer(new ItemCost(Items.EMERALD, this.emeraldCost), Optional.of(new ItemCost(Items.COMPASS)),
                    map, this.maxUses, this.villagerXp, 0.2F);
        }
    }
}
