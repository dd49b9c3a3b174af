/*
 * Registers the hookah master's offers for levels one to five when a villager-trades event fires
 * for that profession. Each level gets a leaf purchase (LeafBuy) and a sale, which is either a
 * tobacco pack or a rare vanilla item. The records are factories: every config supplier and every
 * random choice is resolved inside getOffer, so each villager rolls its own leaf kind and sale
 * when it gains the offer. tobacco nests OneOf instances, so the rare levels pick twice at random.
 */
package net.norralix.quasium.selection.trade;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;

/**
 * Trades of the hookah master: at each level it buys one of the four wild leaf kinds (plain, dried, or of a given
 * quality) for emeralds and sells tobacco packs of that level, with a few rare items at the higher levels.
 */
@EventBusSubscriber(modid = "quasium")
public final class HookahMasterTrades {

    /**
     * These are held as suppliers and resolved only inside getOffer, after the registries are
     * populated.
     */
    private static final List<Supplier<Item>> WILD_LEAVES = List.of(
            ModItems.DIKAR_LEAVES, ModItems.PESCHANIK_LEAVES, ModItems.BOLOTNIK_LEAVES, ModItems.LEDYANOY_LEAVES);
    /**
     * Serves as a fixed count or price of one wherever the config would otherwise supply it.
     */
    private static final IntSupplier ONE = () -> 1;
    /** Price multiplier of every offer. */
    private static final float PRICE_MULTIPLIER = 0.05F;

    private HookahMasterTrades() {
    }

    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        if (event.getType() != SelectionRegistry.HOOKAH_MASTER.get()) return;
        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = event.getTrades();

        // The identity operator adds no component requirement, so at level 1 any leaves of the
        // chosen kind are accepted.
        trades.get(1).addAll(List.of(
                new LeafBuy(SelectionConfig.LEAVES_BUY_COUNT, kind -> kind, ONE, 16, 2),
                tobacco(1, SelectionConfig.TOBACCO_COMMON_PRICE, 12, 1)));
        // At level 2 only leaves whose drying-stage component equals 2 are accepted.
        trades.get(2).addAll(List.of(
                new LeafBuy(SelectionConfig.DRIED_LEAVES_BUY_COUNT,
                        kind -> kind.expect(ModDataComponents.DRYING_STAGE.get(), 2), SelectionConfig.DRIED_LEAVES_PRICE, 12, 10),
                tobacco(2, SelectionConfig.TOBACCO_COMMON_PRICE, 12, 5)));
        // From level 3 on, the sale is a coin flip between the vanilla item and tobacco(...). A
        // tobacco pack is then chosen evenly from the level's shelf, so with 4 packs shelved each
        // pack has a 1/8 chance.
        trades.get(3).addAll(List.of(
                new LeafBuy(SelectionConfig.THREE_STAR_LEAVES_COUNT, stars(3), SelectionConfig.THREE_STAR_PRICE, 12, 20),
                new OneOf(List.of(
                        new Sale(Items.BLAZE_POWDER, SelectionConfig.BLAZE_POWDER_COUNT, SelectionConfig.BLAZE_POWDER_PRICE, 12, 10),
                        tobacco(3, SelectionConfig.TOBACCO_RARE_PRICE, 8, 10)))));
        trades.get(4).addAll(List.of(
                new LeafBuy(ONE, stars(4), SelectionConfig.FOUR_STAR_PRICE, 12, 30),
                new OneOf(List.of(
                        new Sale(Items.CHORUS_FRUIT, SelectionConfig.CHORUS_FRUIT_COUNT, SelectionConfig.CHORUS_FRUIT_PRICE, 12, 15),
                        tobacco(4, SelectionConfig.TOBACCO_RARE_PRICE, 8, 15)))));
        trades.get(5).addAll(List.of(
                new LeafBuy(ONE, stars(5), SelectionConfig.FIVE_STAR_PRICE, 12, 30),
                new OneOf(List.of(
                        new Sale(Items.ECHO_SHARD, ONE, SelectionConfig.ECHO_SHARD_PRICE, 3, 30),
                        tobacco(5, SelectionConfig.TOBACCO_RARE_PRICE, 4, 30)))));
    }

    /** Sells one of the tobacco packs shelved for {@code level}, one pack per trade. */
    private static VillagerTrades.ItemListing tobacco(int level, IntSupplier price, int maxUses, int xp) {
        // One Sale is built per pack on the level's shelf, each selling a single pack.
        return new OneOf(TobaccoShelf.atLevel(level).stream()
                .map(pack -> (VillagerTrades.ItemListing) new Sale(pack, ONE, price, maxUses, xp))
                .toList());
    }

    private static UnaryOperator<DataComponentPredicate.Builder> stars(int stars) {
        // Accepts only leaves whose leaf-quality component equals exactly the given star count.
        return kind -> kind.expect(SelectionRegistry.LEAF_QUALITY.get(), stars);
    }

    /** Pays emeralds for a randomly chosen wild leaf kind whose components match {@code kind}. */
    record LeafBuy(IntSupplier count, UnaryOperator<DataComponentPredicate.Builder> kind, IntSupplier price, int maxUses,
                   int xp) implements VillagerTrades.ItemListing {

        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            // A leaf kind is drawn separately for each offer, so two villagers at the same level
            // may ask for different species.
            Item leaves = WILD_LEAVES.get(random.nextInt(WILD_LEAVES.size())).get();
            // The count and price suppliers are read at this point, so a config change affects
            // only offers created afterwards.
            return new MerchantOffer(new ItemCost(leaves, count.getAsInt()).withComponents(kind),
                    new ItemStack(Items.EMERALD, price.getAsInt()), maxUses, xp, PRICE_MULTIPLIER);
        }
    }

    /** Sells a stack of {@code item} for emeralds. */
    record Sale(Item item, IntSupplier count, IntSupplier price, int maxUses, int xp) implements VillagerTrades.ItemListing {

        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            // The flow is the reverse of LeafBuy: the player pays emeralds and receives the item.
            return new MerchantOffer(new ItemCost(Items.EMERALD, price.getAsInt()), new ItemStack(item, count.getAsInt()),
                    maxUses, xp, PRICE_MULTIPLIER);
        }
    }

    /** Picks one of its listings at random for each offer. */
    record OneOf(List<VillagerTrades.ItemListing> options) implements VillagerTrades.ItemListing {

        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            // Every option is equally likely, and the same random source is passed to the chosen
            // listing.
            return options.get(random.nextInt(options.size())).getOffer(trader, random);
        }
    }
}
