/*
 * Game tests for the smoke caravan trader, each spawning into the "empty" structure and checking
 * one behaviour. They cover the offers the caravan rolls, the self-mix buy-back before and after a
 * save and load, and the trade menu laying a fitting pack into payment. They also cover arrival
 * with leashed llamas, departure on time or at once after a late reload, and that no vanilla trade
 * table holds a mod listing. Small static helpers build the caravan, probe packs, find the
 * self-mix offer and gather leashed llamas, so each test sets up its own entities. Expected
 * counts, prices and stays are read from the live config values, so a changed config changes the
 * expectations too.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.trade.CaravanLlamas;
import net.norralix.quasium.selection.trade.CaravanSpawner;
import net.norralix.quasium.selection.trade.CaravanTradeMenu;
import net.norralix.quasium.selection.trade.SelfMixOffer;
import net.norralix.quasium.selection.trade.SmokeCaravanTrader;
import net.norralix.quasium.selection.trade.TobaccoShelf;

/**
 * Registers the tests under the "quasium" namespace; with prefixing off, the template name is used
 * as written instead of being prefixed with the class name.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class CaravanGameTests {
    private static final String TEMPLATE = "empty";

    private CaravanGameTests() {
    }

    /**
     * Spawns without AI at a position relative to the test structure, so the caravan stays where
     * the test put it.
     */
    private static SmokeCaravanTrader caravan(GameTestHelper helper) {
        return helper.spawnWithNoFreeWill(SelectionRegistry.SMOKE_CARAVAN.get(), new BlockPos(4, 1, 4));
    }

    /**
     * Builds a one-item self-mixed tobacco stack with its star and gram components set, used as a
     * probe against the buy-back thresholds.
     */
    private static ItemStack pack(int stars, int grams) {
        ItemStack pack = new ItemStack(ModItems.SELF_MIXED_TOBACCO.get());
        pack.set(SelectionRegistry.LEAF_QUALITY.get(), stars);
        pack.set(ModDataComponents.TOBACCO_WEIGHT.get(), grams);
        return pack;
    }

    /// Is this one of the caravan's pooled flavor offers.
    private static boolean pooled(MerchantOffer offer) {
        // Both item and count must match a flavor source, so the same item sold in another
        // quantity is not counted as pooled.
        return SmokeCaravanTrader.FLAVOR_SOURCES.stream()
                .anyMatch(source -> offer.getResult().is(source.item())
                        && offer.getResult().getCount() == source.count());
    }

    /// On arrival the caravan carries exactly what the day rolled — the configured number of pooled
    /// flavors at the configured price, plus the configured number of flavored tobaccos at their
    /// per-pack emerald price.
    @GameTest(template = TEMPLATE)
    public static void caravanSellsFlavorSourcesAndTobaccoAndBuysSelfMix(GameTestHelper helper) {
        List<MerchantOffer> offers = caravan(helper).getOffers();
        long flavors = offers.stream().filter(CaravanGameTests::pooled).count();
        helper.assertTrue(flavors == SelectionConfig.CARAVAN_DAILY_FLAVORS.get(),
                "the caravan should sell " + SelectionConfig.CARAVAN_DAILY_FLAVORS.get() + " pool flavors, it sells " + flavors);
        List<MerchantOffer> tobacco = offers.stream()
                .filter(offer -> offer.getResult().is(ModItemTags.FLAVORED_TOBACCOS))
                .toList();
        helper.assertTrue(tobacco.size() == SelectionConfig.CARAVAN_TOBACCO_OFFERS.get(),
                "the caravan should sell " + SelectionConfig.CARAVAN_TOBACCO_OFFERS.get()
                        + " flavored tobaccos, it sells " + tobacco.size());
        helper.assertTrue(offers.stream().filter(offer -> offer instanceof SelfMixOffer).count() == 1,
                "the caravan should buy self-mix once");
        // Every offer must be a pooled flavor, a flavored tobacco or the self-mix buy-back; for
        // example 3 flavors plus 2 tobaccos plus 1 buy-back must give exactly 6 offers, so any
        // extra kind of offer fails here.
        helper.assertTrue(offers.size() == flavors + tobacco.size() + 1, "unexpected caravan offers: " + offers.size());
        for (MerchantOffer offer : offers) {
            // Apart from the flavored tobaccos, the caravan hands out only vanilla items.
            String namespace = BuiltInRegistries.ITEM.getKey(offer.getResult().getItem()).getNamespace();
            // The self-mix offer pays emeralds, so it passes the namespace check; the mod's
            // flavored tobaccos pass only because they are the same offer objects collected in the
            // tobacco list.
            helper.assertTrue(Stream.of("minecraft").anyMatch(namespace::equals) || tobacco.contains(offer),
                    "the caravan hands out " + offer.getResult());
            // Only pooled offers share the configured flavor price and use limit; tobacco prices
            // are checked per item below.
            if (pooled(offer)) {
                helper.assertTrue(offer.getCostA().is(Items.EMERALD)
                                && offer.getCostA().getCount() == SelectionConfig.CARAVAN_FLAVOR_PRICE.get(),
                        "a flavor costs " + offer.getCostA());
                helper.assertValueEqual(offer.getMaxUses(), SelectionConfig.CARAVAN_FLAVOR_MAX_USES.get(),
                        "uses of a flavor offer");
            }
        }
        for (MerchantOffer offer : tobacco) {
            // Each tobacco's price comes from TobaccoShelf.price for its own item, so different
            // flavors may cost different emeralds.
            helper.assertTrue(offer.getCostA().is(Items.EMERALD)
                            && offer.getCostA().getCount() == TobaccoShelf.price(offer.getResult().getItem()),
                    offer.getResult() + " costs " + offer.getCostA());
            helper.assertValueEqual(offer.getMaxUses(), SelectionConfig.CARAVAN_TOBACCO_MAX_USES.get(),
                    "packs in a tobacco offer");
        }
        helper.succeed();
    }

    private static MerchantOffer selfMix(List<MerchantOffer> offers) {
        // Matches by the first cost item rather than by type, so a plain MerchantOffer loaded from
        // saved data is still found; orElseThrow fails the test when no buy-back exists.
        return offers.stream().filter(offer -> offer.getCostA().is(ModItems.SELF_MIXED_TOBACCO.get())).findFirst().orElseThrow();
    }

    /**
     * Probes the thresholds from both sides: 4 stars and 8 g sits exactly on both limits and must
     * pass, 3 stars with a generous 30 g fails on stars alone, and 5 stars with 7 g fails on grams
     * alone. The label in when tells fresh and reloaded runs apart in failure messages.
     */
    private static void checkSelfMix(GameTestHelper helper, MerchantOffer offer, String when) {
        helper.assertTrue(offer.satisfiedBy(pack(4, 8), ItemStack.EMPTY), when + ": a 4-star 8 g pack should sell");
        helper.assertFalse(offer.satisfiedBy(pack(3, 30), ItemStack.EMPTY), when + ": a 3-star pack must be refused");
        helper.assertFalse(offer.satisfiedBy(pack(5, 7), ItemStack.EMPTY), when + ": a 7 g pack must be refused");
        helper.assertTrue(offer.getResult().is(Items.EMERALD)
                        && offer.getResult().getCount() == SelectionConfig.CARAVAN_SELF_MIX_PRICE.get(),
                when + ": the pack pays " + offer.getResult());
    }

    /// The buy-back only takes a pack that clears both thresholds: four stars and at least 8 g.
    @GameTest(template = TEMPLATE)
    public static void selfMixOfferChecksStarsAndGramsAfterReload(GameTestHelper helper) {
        SmokeCaravanTrader caravan = caravan(helper);
        checkSelfMix(helper, selfMix(caravan.getOffers()), "fresh");
        // A caravan reloaded from its saved data must bring back the self-mix offer as the strict type.
        CompoundTag saved = caravan.saveWithoutId(new CompoundTag());
        SmokeCaravanTrader reloaded = SelectionRegistry.SMOKE_CARAVAN.get().create(helper.getLevel());
        helper.assertTrue(reloaded != null, "the caravan type made no entity");
        reloaded.load(saved);
        MerchantOffer offer = selfMix(reloaded.getOffers());
        helper.assertTrue(offer instanceof SelfMixOffer,
                "after a reload the self-mix offer should be strict again, got " + offer.getClass().getSimpleName());
        checkSelfMix(helper, offer, "after reload");
        // The probe pack holds one item, so taking the offer must shrink it to empty.
        ItemStack sold = pack(4, 8);
        helper.assertTrue(offer.take(sold, ItemStack.EMPTY) && sold.isEmpty(), "taking the offer should use up the pack");
        helper.succeed();
    }

    /// Picking the self-mix offer moves a pack that satisfies it from the player's inventory into
    /// payment and leaves a refused pack where it is.
    @GameTest(template = TEMPLATE)
    public static void pickingTheSelfMixOfferLaysAFittingPackIntoPayment(GameTestHelper helper) {
        SmokeCaravanTrader caravan = caravan(helper);
        // A fake player with a random profile supplies a real inventory without a connected
        // client.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "pack-seller"));
        ItemStack weak = pack(3, 30);
        // Slots 9 and 10 are in the main inventory; the refused pack sits first, so a scan that
        // took the first tobacco it meets would pick the wrong one.
        player.getInventory().setItem(9, weak);
        player.getInventory().setItem(10, pack(5, 30));
        CaravanTradeMenu menu = new CaravanTradeMenu(0, player.getInventory(), caravan);
        // The menu works by offer index, so the buy-back's position in the caravan's list is
        // looked up rather than assumed.
        int offer = caravan.getOffers().indexOf(selfMix(caravan.getOffers()));
        menu.setSelectionHint(offer);
        menu.tryMoveItems(offer);
        // In the merchant layout, slot 0 is the first payment slot and slot 2 the result, which
        // only fills when the payment satisfies the selected offer.
        helper.assertTrue(ItemStack.matches(menu.getSlot(0).getItem(), pack(5, 30)) && player.getInventory().getItem(10).isEmpty(),
                "the 5-star 30 g pack should move into payment, payment holds " + menu.getSlot(0).getItem());
        // Compares by identity, so the refused stack must be the very object left in slot 9, not a
        // copy.
        helper.assertTrue(player.getInventory().getItem(9) == weak, "the 3-star pack must stay in the inventory");
        helper.assertTrue(menu.getSlot(2).getItem().is(Items.EMERALD),
                "the result slot should offer emeralds, got " + menu.getSlot(2).getItem());
        helper.succeed();
    }

    /// Arrival brings two llamas already leashed to the caravan, and the configured stay runs down
    /// from there.
    @GameTest(template = TEMPLATE, skyAccess = true)
    public static void caravanArrivesWithTwoLeashedLlamasAndKeepsTheRoadBusy(GameTestHelper helper) {
        // arrive takes level coordinates, so the relative spot is converted first; a null return
        // means it placed no caravan.
        SmokeCaravanTrader caravan = CaravanSpawner.arrive(helper.getLevel(), helper.absolutePos(new BlockPos(4, 0, 4)), 2);
        helper.assertTrue(caravan != null, "the caravan found no ground in an empty room");
        List<TraderLlama> llamas = leashedTo(helper, caravan);
        // The stay is measured before anything is discarded; at 20 ticks a second, each configured
        // minute is 1200 ticks, so 5 minutes must give 6000.
        long stay = caravan.departsAt() - helper.getLevel().getGameTime();
        boolean marked = llamas.stream()
                .allMatch(llama -> llama.getData(SelectionRegistry.CARAVAN_DEPARTURE) == caravan.departsAt());
        // Checked while the caravan is still in the level, since it is what should mark the road
        // as busy.
        boolean busy = CaravanSpawner.onTheRoad(helper.getLevel());
        // A plain trader llama must not count as one carrying hookahs.
        TraderLlama wanderer = helper.spawn(EntityType.TRADER_LLAMA, 1, 1, 1);
        boolean plainCarries = CaravanLlamas.carriesHookahs(wanderer);
        // All spawned entities are discarded before any assertion, because a failing assertion
        // throws and would skip the cleanup.
        wanderer.discard();
        llamas.forEach(Entity::discard);
        caravan.discard();
        helper.assertTrue(llamas.size() == 2, "the caravan should lead 2 llamas, it leads " + llamas.size());
        helper.assertValueEqual(stay, SelectionConfig.CARAVAN_STAY_MINUTES.get() * 1200L, "ticks the caravan stays");
        helper.assertTrue(marked && llamas.stream().allMatch(CaravanLlamas::carriesHookahs),
                "the llamas should leave with the caravan");
        helper.assertFalse(plainCarries, "a wandering trader's own llama carries no hookahs");
        helper.assertTrue(busy, "no new caravan is rolled while this one is on the road");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, skyAccess = true)
    public static void caravanLeavesOnTimeWithItsLlamas(GameTestHelper helper) {
        SmokeCaravanTrader caravan = CaravanSpawner.arrive(helper.getLevel(), helper.absolutePos(new BlockPos(4, 0, 4)), 2);
        helper.assertTrue(caravan != null, "the caravan found no ground in an empty room");
        List<TraderLlama> llamas = leashedTo(helper, caravan);
        // Shorten the stay so the departure comes within the test, and move the llamas' departure along.
        caravan.stayFor(10);
        llamas.forEach(llama -> llama.setData(SelectionRegistry.CARAVAN_DEPARTURE, caravan.departsAt()));
        // The check is retried each tick until it passes or the test times out, so the departure
        // only has to happen within the test's time.
        helper.succeedWhen(() -> {
            helper.assertTrue(caravan.isRemoved(), "the caravan should be gone");
            helper.assertTrue(llamas.stream().allMatch(Entity::isRemoved), "the llamas should leave with the caravan");
            // Leads dropped near the caravan's last position would show as item entities within 12
            // blocks.
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(ItemEntity.class, caravan.getBoundingBox().inflate(12.0),
                            item -> item.getItem().is(Items.LEAD)).isEmpty(),
                    "leaving llamas drop no leads");
        });
    }

    /// The departure time is saved, so a caravan loaded again after it leaves at once.
    @GameTest(template = TEMPLATE)
    public static void caravanAndLlamaLoadedAfterTheirDepartureLeaveAtOnce(GameTestHelper helper) {
        SmokeCaravanTrader caravan = caravan(helper);
        caravan.stayFor(10);
        // The tag is taken after the stay is shortened, so it carries the short departure time.
        CompoundTag saved = caravan.saveWithoutId(new CompoundTag());
        caravan.discard();
        // Waits 20 ticks, so the saved departure time already lies in the past when the caravan is
        // loaded again.
        helper.runAfterDelay(20, () -> {
            SmokeCaravanTrader back = SelectionRegistry.SMOKE_CARAVAN.get().create(helper.getLevel());
            back.load(saved);
            // The discarded caravan still reports its departure time, so the reloaded value is
            // compared with it directly.
            helper.assertValueEqual(back.departsAt(), caravan.departsAt(), "departure time after a reload");
            helper.getLevel().addFreshEntity(back);
            // A caravan llama whose departure is already in the past.
            TraderLlama stray = helper.spawn(EntityType.TRADER_LLAMA, 2, 1, 2);
            stray.setData(SelectionRegistry.CARAVAN_DEPARTURE, caravan.departsAt());
            // Two ticks give both entities a chance to tick and notice that their departure has
            // passed.
            helper.runAfterDelay(2, () -> {
                helper.assertTrue(back.isRemoved(), "a caravan past its departure leaves as soon as it loads");
                helper.assertTrue(stray.isRemoved(), "a caravan llama past its departure leaves on its own");
                helper.succeed();
            });
        });
    }

    private static List<TraderLlama> leashedTo(GameTestHelper helper, SmokeCaravanTrader caravan) {
        // Only llamas whose leash holder is this exact caravan count, within 12 blocks around its
        // box.
        return helper.getLevel().getEntitiesOfClass(TraderLlama.class, caravan.getBoundingBox().inflate(12.0),
                llama -> llama.getLeashHolder() == caravan);
    }

    /// No listing of the mod may sit in the trade tables of vanilla professions or the wandering
    /// trader.
    @GameTest(template = TEMPLATE)
    public static void noModListingTradesThroughVanillaTraders(GameTestHelper helper) {
        List<String> leaks = new ArrayList<>();
        // Walks both the regular and experimental profession tables but keeps only professions in
        // the minecraft namespace, so the mod's own hookah master is not reported as a leak.
        Stream.of(VillagerTrades.TRADES, VillagerTrades.EXPERIMENTAL_TRADES)
                .flatMap(trades -> trades.entrySet().stream())
                .filter(entry -> "minecraft".equals(BuiltInRegistries.VILLAGER_PROFESSION.getKey(entry.getKey()).getNamespace()))
                .forEach(entry -> leaks.addAll(modListings(entry.getKey().name(), entry.getValue())));
        leaks.addAll(modListings("wandering_trader", VillagerTrades.WANDERING_TRADER_TRADES));
        // Experimental wandering trader trades are pairs; only the listing array on the left is
        // inspected.
        VillagerTrades.EXPERIMENTAL_WANDERING_TRADER_TRADES.forEach(pair -> Arrays.stream(pair.getLeft())
                .filter(CaravanGameTests::fromMod)
                .forEach(listing -> leaks.add("wandering_trader " + listing.getClass().getName())));
        helper.assertTrue(leaks.isEmpty(), "vanilla traders carry mod listings: " + leaks);
        // And the walk must have something to walk — the master is ours.
        boolean masterSeen = VillagerTrades.TRADES.get(SelectionRegistry.HOOKAH_MASTER.get()).values().stream()
                .flatMap(Arrays::stream)
                .anyMatch(CaravanGameTests::fromMod);
        helper.assertTrue(masterSeen, "the walk should at least see the hookah master's own listings");
        helper.succeed();
    }

    /**
     * Reports each mod listing as trader name, level and listing class name, for example
     * "wandering_trader level 1 net.norralix.quasium...", and returns an empty list when no
     * listing matches.
     */
    private static List<String> modListings(String trader, Int2ObjectMap<VillagerTrades.ItemListing[]> levels) {
        List<String> found = new ArrayList<>();
        levels.int2ObjectEntrySet().forEach(level -> Arrays.stream(level.getValue())
                .filter(CaravanGameTests::fromMod)
                .forEach(listing -> found.add(trader + " level " + level.getIntKey() + " " + listing.getClass().getName())));
        return found;
    }

    /// A listing is the mod's when its class lives in the mod's package.
    private static boolean fromMod(VillagerTrades.ItemListing listing) {
        // Goes by the listing's class name only: a class under net.norralix.quasium matches, one
        // under net.minecraft does not, whatever items it trades.
        return listing.getClass().getName().startsWith("net.norralix.quasium");
    }
}
