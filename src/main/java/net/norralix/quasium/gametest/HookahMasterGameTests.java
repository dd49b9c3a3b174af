/*
 * GameTests for the hookah master villager profession. They cover the hut structure that spawns
 * him beside an essence press, his two trade listings per level, leaf buys matched by star
 * quality, the tobacco shelf sales, the hut's weight in each village house pool and the hut chest
 * loot. The helpers below build offers straight from VillagerTrades.TRADES for the profession with
 * a seeded RandomSource, so every run sees the same offers; the spawned villager only serves as
 * the trader argument. Timed tests use runAfterDelay or a GameTestSequence and pass only once
 * succeed is reached.
 */
package net.norralix.quasium.gametest;

import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestSequence;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.genetics.Genetics;
import net.norralix.quasium.selection.genetics.Lineage;
import net.norralix.quasium.selection.trade.HutLootProvider;
import net.norralix.quasium.selection.trade.HutPools;
import net.norralix.quasium.selection.trade.TobaccoShelf;

/**
 * With PrefixGameTestTemplate(false), template names such as "empty" and "village/hookah_hut_oak"
 * are looked up exactly as written, not prefixed with the class name.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class HookahMasterGameTests {
    /**
     * An empty structure, for tests that spawn or build everything they need themselves.
     */
    private static final String TEMPLATE = "empty";

    private HookahMasterGameTests() {
    }

    /**
     * Reads the profession's ItemListing array for one level; a level missing from the map gives a
     * null array, which Arrays.asList rejects with an exception.
     */
    private static List<VillagerTrades.ItemListing> listings(int level) {
        return Arrays.asList(VillagerTrades.TRADES.get(SelectionRegistry.HOOKAH_MASTER.get()).get(level));
    }

    /**
     * Turns each listing into one offer, in listing order and from one shared random, so the
     * offers depend on both the seed and the order of the listings.
     */
    private static List<MerchantOffer> offers(Villager trader, int level, RandomSource random) {
        return listings(level).stream().map(listing -> listing.getOffer(trader, random)).toList();
    }

    /**
     * Tells a leaf buy from a tobacco sale: a leaf buy pays emeralds as its result for a
     * wild-variety leaf as cost A, while a sale takes emeralds as its cost.
     */
    private static boolean buysLeaves(MerchantOffer offer) {
        ItemStack cost = offer.getCostA();
        return offer.getResult().is(Items.EMERALD) && TobaccoVarieties.isLeaf(cost) && TobaccoVarieties.wild().contains(TobaccoVarieties.getVariety(cost));
    }

    /**
     * Throws NoSuchElementException when a level has no leaf buy, which fails the calling test.
     */
    private static MerchantOffer leafBuy(List<MerchantOffer> offers) {
        return offers.stream().filter(HookahMasterGameTests::buysLeaves).findFirst().orElseThrow();
    }

    /**
     * Builds a probe stack of the offer's leaf item with the LEAF_QUALITY component set to the
     * given stars, so satisfiedBy can be tried against each star tier and count.
     */
    private static ItemStack leavesFor(MerchantOffer offer, int stars, int count) {
        ItemStack leaves = new ItemStack(offer.getCostA().getItem(), count);
        leaves.set(SelectionRegistry.LEAF_QUALITY.get(), stars);
        return leaves;
    }

    /**
     * With thinking true the villager keeps his AI, which he needs for his level to rise on later
     * ticks after trading; otherwise spawnWithNoFreeWill keeps him still. Either way he starts as
     * a level 1 hookah master at relative (4, 1, 4).
     */
    private static Villager master(GameTestHelper helper, boolean thinking) {
        Villager villager = thinking ? helper.spawn(EntityType.VILLAGER, new BlockPos(4, 1, 4)) : helper.spawnWithNoFreeWill(EntityType.VILLAGER, new BlockPos(4, 1, 4));
        villager.setVillagerData(villager.getVillagerData().setProfession(SelectionRegistry.HOOKAH_MASTER.get()).setLevel(1));
        return villager;
    }

    /**
     * The 200-tick timeout leaves room for the 100-tick delayed check below.
     */
    @GameTest(template = "village/hookah_hut_oak", timeoutTicks = 200)
    public static void hutHousesAHookahMaster(GameTestHelper helper) {
        // getEntities counts only villagers inside this test's bounds, so the hut template must
        // bring exactly one.
        List<Villager> villagers = helper.getEntities(EntityType.VILLAGER);
        helper.assertTrue(villagers.size() == 1, "the hut should bring exactly one villager, found " + villagers.size());
        Villager master = villagers.get(0);
        helper.assertTrue(master.getVillagerData().getProfession() == SelectionRegistry.HOOKAH_MASTER.get(), "the hut villager should be a hookah master, not " + master.getVillagerData().getProfession());
        // Scans every block position in the test bounds for an essence press; one anywhere is
        // enough.
        boolean press = BlockPos.betweenClosedStream(helper.getBounds()).anyMatch(pos -> helper.getLevel().getBlockState(pos).is(ModBlocks.ESSENCE_PRESS.get()));
        helper.assertTrue(press, "the hut needs an essence press, the master's job site");
        // Check again later, so a profession lost after spawning fails the test.
        helper.runAfterDelay(100, () -> {
            helper.assertTrue(master.isAlive() && master.getVillagerData().getProfession() == SelectionRegistry.HOOKAH_MASTER.get(), "after 100 ticks the villager should still be a hookah master");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void oneStockPerLevelRaisesTheMasterToFive(GameTestHelper helper) {
        // Needs the thinking variant, because the level-ups checked later happen on his own ticks.
        Villager master = master(helper, true);
        // A fake player with a random UUID acts as the trading partner for sellOut.
        ServerPlayer buyer = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "buyer"));
        // Every level needs two listings, one of them a leaf buy.
        for (int level = 1; level <= 5; level++) {
            // Seeding by level makes each level's offers repeatable between runs.
            List<MerchantOffer> offers = offers(master, level, RandomSource.create(level));
            helper.assertTrue(listings(level).size() == 2, "level " + level + " needs exactly 2 listings, a villager keeps only 2 offers");
            helper.assertTrue(offers.stream().anyMatch(HookahMasterGameTests::buysLeaves), "level " + level + " has no leaf buy offer");
            if (level != 5) {
                // Selling out one level's stock must give enough XP for the next level.
                int stock = offers.stream().mapToInt(offer -> offer.getXp() * offer.getMaxUses()).sum();
                int gap = VillagerData.getMaxXpPerLevel(level) - VillagerData.getMinXpPerLevel(level);
                helper.assertTrue(stock >= gap, "one stock at level " + level + " gives " + stock + " xp, the next level needs " + gap);
            }
        }
        // Calling getOffers inside sellOut fills the level 1 offers, so the first two entries
        // exist before the sequence starts.
        sellOut(master, buyer, 1);
        GameTestSequence sequence = helper.startSequence();
        for (int level = 2; level <= 5; level++) {
            final int reached = level;
            // thenWaitUntil retries this assertion on each tick until it holds or the test times
            // out, giving the villager time to level up.
            sequence.thenWaitUntil(() -> helper.assertTrue(master.getVillagerData().getLevel() == reached, "a sold-out stock should raise the master to level " + reached + ", he is level " + master.getVillagerData().getLevel()));
            // Level 5 is the highest, so clearing its stock raises him no further.
            if (reached < 5) sequence.thenExecute(() -> sellOut(master, buyer, reached));
        }
        // Two offers for each of the five levels make 10, and this holds only if each level-up
        // appended exactly its own two offers.
        sequence.thenExecute(() -> helper.assertTrue(master.getOffers().size() == 10, "a master should end with 2 offers per level, he has " + master.getOffers().size())).thenSucceed();
    }

    /**
     * Trades every offer of one level until it is out of stock.
     */
    private static void sellOut(Villager master, ServerPlayer buyer, int level) {
        // Attaches the buyer so each notifyTrade runs with a trading player, as in a real trade;
        // he is detached afterwards.
        master.setTradingPlayer(buyer);
        // Offers are appended two per level, so level 3 owns indices 4 and 5; subList throws if
        // the villager has fewer offers than that.
        for (MerchantOffer offer : master.getOffers().subList(2 * (level - 1), 2 * level)) {
            while (!offer.isOutOfStock()) master.notifyTrade(offer);
        }
        master.setTradingPlayer(null);
    }

    /**
     * Levels 3, 4 and 5 each hold a leaf buy for a different star tier; fixed seeds pin which
     * offers are drawn.
     */
    @GameTest(template = TEMPLATE)
    public static void leafStarsPickTheirOffer(GameTestHelper helper) {
        Villager master = master(helper, false);
        MerchantOffer three = leafBuy(offers(master, 3, RandomSource.create(3L)));
        MerchantOffer four = leafBuy(offers(master, 4, RandomSource.create(4L)));
        MerchantOffer five = leafBuy(offers(master, 5, RandomSource.create(5L)));
        // A 5-star leaf pays the configured FIVE_STAR_PRICE, while the 3-star offer needs four
        // leaves for its THREE_STAR_PRICE.
        helper.assertTrue(five.satisfiedBy(leavesFor(five, 5, 1), ItemStack.EMPTY), "one 5-star leaf should satisfy the level 5 offer");
        helper.assertTrue(five.getResult().getCount() == SelectionConfig.FIVE_STAR_PRICE.get(), "a 5-star leaf pays " + five.getResult().getCount());
        helper.assertTrue(three.satisfiedBy(leavesFor(three, 3, 4), ItemStack.EMPTY), "four 3-star leaves should satisfy the level 3 offer");
        helper.assertTrue(three.getResult().getCount() == SelectionConfig.THREE_STAR_PRICE.get(), "four 3-star leaves pay " + three.getResult().getCount());
        // A leaf with more stars does not satisfy an offer for fewer stars.
        helper.assertFalse(four.satisfiedBy(leavesFor(four, 5, 1), ItemStack.EMPTY), "a 5-star leaf belongs to the 5-star offer, not the 4-star one");
        // Even a full stack of 64 two-star leaves must satisfy none of the three tiers.
        for (MerchantOffer offer : List.of(three, four, five)) {
            helper.assertFalse(offer.satisfiedBy(leavesFor(offer, 2, 64), ItemStack.EMPTY), "2-star leaves must not satisfy " + offer.getCostA());
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void masterSellsFlavoredTobaccoAndOtherwiseOnlyVanillaItems(GameTestHelper helper) {
        Villager master = master(helper, false);
        // Twenty seeds, so the random picks show up across the levels.
        Set<Integer> rareLevelsSeen = new HashSet<>();
        for (int seed = 0; seed < 20; seed++) {
            // One random serves all five levels of a seed, so each seed acts as a separately
            // rolled master.
            RandomSource random = RandomSource.create(seed);
            for (int level = 1; level <= 5; level++) {
                for (MerchantOffer offer : offers(master, level, random)) {
                    ItemStack sold = offer.getResult();
                    if (sold.is(ModItemTags.FLAVORED_TOBACCOS)) {
                        checkTobacco(helper, offer, level);
                        if (level > 2) rareLevelsSeen.add(level);
                    } else {
                        // Everything but flavored tobacco must be a vanilla item.
                        ResourceLocation result = BuiltInRegistries.ITEM.getKey(sold.getItem());
                        helper.assertTrue("minecraft".equals(result.getNamespace()), "seed " + seed + " level " + level + " sells " + result);
                        // Below level 3 the only other offer is the leaf buy.
                        helper.assertTrue(level > 2 || buysLeaves(offer), "level " + level + " should sell tobacco, not " + result);
                    }
                }
            }
        }
        // Every level from 3 up must sell tobacco for some seed.
        helper.assertValueEqual(rareLevelsSeen, Set.of(3, 4, 5), "levels where 20 masters sold rare tobacco");
        helper.succeed();
    }

    /**
     * A tobacco sale must offer a single pack from that level's shelf for exactly
     * TobaccoShelf.price emeralds as cost A.
     */
    private static void checkTobacco(GameTestHelper helper, MerchantOffer offer, int level) {
        ItemStack pack = offer.getResult();
        helper.assertTrue(TobaccoShelf.atLevel(level).contains(pack.getItem()), pack + " is not on the level " + level + " shelf");
        helper.assertTrue(pack.getCount() == 1 && offer.getCostA().is(Items.EMERALD) && offer.getCostA().getCount() == TobaccoShelf.price(pack.getItem()), "level " + level + " sells " + pack + " for " + offer.getCostA());
    }

    @GameTest(template = TEMPLATE)
    public static void hutJoinsEveryVillageHousePool(GameTestHelper helper) {
        // Reads template pools from the running server's registries, so it sees the pools as
        // actually loaded, hut entries included.
        Registry<StructureTemplatePool> pools = helper.getLevel().registryAccess().registryOrThrow(Registries.TEMPLATE_POOL);
        // HUT_BY_VILLAGE maps each village type to the wood of its hut; each entry is checked
        // against minecraft:village/<type>/houses.
        HutPools.HUT_BY_VILLAGE.forEach((village, wood) -> {
            StructureTemplatePool houses = pools.get(ResourceLocation.withDefaultNamespace("village/" + village + "/houses"));
            helper.assertTrue(houses != null, "no house pool for " + village);
            // getShuffledTemplates repeats an element once per unit of weight, so the count equals
            // the hut's total weight in the pool; a fixed seed keeps the call repeatable, and
            // order does not change the count.
            long huts = houses.getShuffledTemplates(RandomSource.create(0L)).stream().filter(element -> HutPools.hutTemplate(wood).equals(location(element))).count();
            // Each village house pool holds the hut twice.
            helper.assertTrue(huts == 2, village + " houses hold the " + wood + " hut " + huts + " times");
            // The template file must load as well.
            helper.assertTrue(helper.getLevel().getStructureManager().get(ResourceLocation.parse(HutPools.hutTemplate(wood))).isPresent(), "the " + wood + " hut template does not load");
        });
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void hutChestHoldsNotesSeedsAHybridAndSometimesABulb(GameTestHelper helper) {
        // The hut chest table comes from the server's reloadable registries, so it is checked as
        // loaded from data, not as built in code.
        LootTable table = helper.getLevel().getServer().reloadableRegistries().getLootTable(HutLootProvider.HUT_CHEST);
        // Chest loot needs an ORIGIN parameter; the world origin is enough because nothing here
        // depends on position.
        LootParams params = new LootParams.Builder(helper.getLevel()).withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(LootContextParamSets.CHEST);
        // The expected star stats are derived from the same lineage the loot provider stamps on
        // the hybrid seeds.
        Genetics.Stars hybridStars = Genetics.seedStats(HutLootProvider.HYBRID_LINEAGE);
        List<Item> wildSeeds = List.of(ModItems.DIKAR_SEEDS.get(), ModItems.PESCHANIK_SEEDS.get(), ModItems.BOLOTNIK_SEEDS.get(), ModItems.LEDYANOY_SEEDS.get());
        List<Item> bulbs = List.of(ModBlocks.MODULAR_HOOKAH_JADE_ITEM.get(), ModBlocks.MODULAR_HOOKAH_VIOLET_ITEM.get(), ModBlocks.MODULAR_HOOKAH_GOLD_ITEM.get());
        int bulbChests = 0;
        // Each chest index doubles as the loot seed, so the 200 rolls are repeatable.
        for (int chest = 0; chest < 200; chest++) {
            List<ItemStack> loot = table.getRandomItems(params, chest);
            List<ItemStack> bottles = loot.stream().filter(stack -> stack.is(ModItems.ESSENCE_BOTTLE.get())).toList();
            // A chest must hold between one and three essence bottles.
            helper.assertTrue(bottles.size() >= 1 && bottles.size() <= 3, "chest " + chest + " holds " + bottles.size() + " bottles");
            // Every bottle holds 20 ml of a note essence.
            helper.assertTrue(bottles.stream().allMatch(bottle -> NoteType.isNote(EssenceBottleItem.typeOf(bottle)) && EssenceBottleItem.amountOf(bottle) == 20), "chest " + chest + " has a bottle that is not a 20 ml note");
            List<ItemStack> seeds = loot.stream().filter(stack -> wildSeeds.contains(stack.getItem())).toList();
            // Exactly one stack of one wild variety's seeds, with 2 to 4 seeds in it.
            helper.assertTrue(seeds.size() == 1 && seeds.get(0).getCount() >= 2 && seeds.get(0).getCount() <= 4, "chest " + chest + " wild seeds: " + seeds);
            List<ItemStack> hybrids = loot.stream().filter(stack -> stack.is(ModItems.HYBRID_TOBACCO_SEEDS.get())).toList();
            // Exactly one hybrid seed stack, whose lineage and star components both match the
            // provider's.
            helper.assertTrue(hybrids.size() == 1 && Lineage.of(hybrids.get(0)).equals(HutLootProvider.HYBRID_LINEAGE) && stars(hybrids.get(0)).equals(hybridStars), "chest " + chest + " hybrid seeds: " + hybrids);
            if (loot.stream().anyMatch(stack -> bulbs.contains(stack.getItem()))) bulbChests++;
        }
        // A 10% roll gives about 20 of 200 chests; the bounds leave room for chance.
        helper.assertTrue(bulbChests >= 8 && bulbChests <= 34, "a 10% bulb should land in about 20 of 200 chests, got " + bulbChests);
        helper.succeed();
    }

    /**
     * Rebuilds Genetics.Stars in strength, yield, quality order from the seed's components, using
     * 0 for any missing one, so equals can compare it with the expected stats.
     */
    private static Genetics.Stars stars(ItemStack seeds) {
        return new Genetics.Stars(seeds.getOrDefault(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), 0), seeds.getOrDefault(ModDataComponents.TOBACCO_YIELD_STARS.get(), 0), seeds.getOrDefault(ModDataComponents.TOBACCO_QUALITY_STARS.get(), 0));
    }

    /**
     * Encodes the pool element to JSON and reads its "location" field; an element without that
     * field yields an empty string and so is not counted as a hut. getOrThrow throws if encoding
     * fails.
     */
    private static String location(StructurePoolElement element) {
        JsonElement json = StructurePoolElement.CODEC.encodeStart(JsonOps.INSTANCE, element).getOrThrow();
        JsonElement location = json.getAsJsonObject().get("location");
        return location == null ? "" : location.getAsString();
    }
}
