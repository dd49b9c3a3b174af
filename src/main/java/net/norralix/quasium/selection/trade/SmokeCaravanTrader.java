/*
 * A wandering-trader variant that sells a daily pick of flavor ingredients and tobaccos, buys
 * self-mixed packs, and leaves at a set game time. updateTrades seeds one Random from the world
 * seed and the day number, so every caravan on the same day gets the same picks. stayFor sets both
 * the departure time and the vanilla despawn delay, and aiStep removes the entity once that time
 * passes. The departure time and offers survive saving, and self-mix offers are rebuilt on load.
 */
package net.norralix.quasium.selection.trade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * Sells a pick of flavor ingredients and a pick of tobaccos, both shuffled
 * with a seed from the world seed and the current day, plus an offer that
 * buys the player's own self-mixed tobacco.
 */
public class SmokeCaravanTrader extends WanderingTrader {

    /** Flavor ingredients the caravan can sell and how many come per trade. */
    public static final List<FlavorSource> FLAVOR_SOURCES = List.of(
            new FlavorSource(Items.APPLE, 4),
            new FlavorSource(Items.MELON_SLICE, 4),
            new FlavorSource(Items.GLOW_BERRIES, 4),
            new FlavorSource(Items.SUGAR, 8),
            new FlavorSource(Items.COCOA_BEANS, 4),
            new FlavorSource(Items.BLAZE_POWDER, 2),
            new FlavorSource(Items.PINK_PETALS, 4),
            new FlavorSource(Items.SWEET_BERRIES, 4),
            new FlavorSource(Items.HONEYCOMB, 2),
            new FlavorSource(Items.ICE, 4),
            new FlavorSource(Items.FERN, 4),
            new FlavorSource(Items.NETHER_WART, 4));

    /** Ticks between ambient bell rings. */
    private static final int BELL_INTERVAL_TICKS = 20 * 20;

    /**
     * NBT key for departsAt; a missing key reads back as 0, so no departure is scheduled.
     */
    private static final String DEPARTS_AT = "QuasiumDepartsAt";

    /** Server game time the caravan leaves; 0 until stayFor is called. */
    private long departsAt;

    /**
     * An item sold in stacks of count for the configured flavor price.
     */
    public record FlavorSource(Item item, int count) {
    }

    public SmokeCaravanTrader(EntityType<? extends SmokeCaravanTrader> type, Level level) {
        super(type, level);
    }

    @Override
    protected void updateTrades() {
        MerchantOffers offers = this.getOffers();
        // Division binds tighter than XOR, so the seed is the world seed XOR the day number; a day
        // time of 50000 gives day 2.
        Random day = new Random(((ServerLevel) this.level()).getSeed() ^ this.level().getDayTime() / 24000L);

        List<FlavorSource> flavors = new ArrayList<>(FLAVOR_SOURCES);
        // Both shuffles draw from the same Random in order, so the tobacco picks depend on the
        // flavor shuffle coming first with the same list size.
        Collections.shuffle(flavors, day);
        int flavorPrice = SelectionConfig.CARAVAN_FLAVOR_PRICE.get();
        int flavorUses = SelectionConfig.CARAVAN_FLAVOR_MAX_USES.get();
        // Takes the first N shuffled flavors; an N above the list size sells every flavor.
        flavors.stream().limit(SelectionConfig.CARAVAN_DAILY_FLAVORS.get()).forEach(source -> {
            // Each sale gives 1 xp and uses a 0.05 price multiplier.
            offers.add(new MerchantOffer(
                    new ItemCost(Items.EMERALD, flavorPrice),
                    new ItemStack(source.item(), source.count()), flavorUses, 1, 0.05f));
        });

        List<Item> packs = new ArrayList<>(TobaccoShelf.all());
        Collections.shuffle(packs, day);
        int packUses = SelectionConfig.CARAVAN_TOBACCO_MAX_USES.get();
        // Each tobacco's price comes from its shelf level, so changing the shelf changes prices.
        packs.stream().limit(SelectionConfig.CARAVAN_TOBACCO_OFFERS.get())
                .forEach(tobacco -> offers.add(new MerchantOffer(
                        new ItemCost(Items.EMERALD, TobaccoShelf.price(tobacco)),
                        new ItemStack(tobacco), packUses, 1, 0.05f)));

        // Always added last, starting with zero uses.
        offers.add(new SelfMixOffer(0));
    }

    /** Opens the caravan trade menu and sends the current offers to the player. */
    public void openTradingScreen(Player player, Component title, int level) {
        // Uses the caravan's own menu rather than the vanilla merchant menu.
        OptionalInt containerId = player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new CaravanTradeMenu(id, inventory, this), title));
        MerchantOffers offers = this.getOffers();
        // Offers are sent only if the menu actually opened and there is something to show.
        if (containerId.isPresent() && !offers.isEmpty()) {
            player.sendMerchantOffers(containerId.getAsInt(), offers, level,
                    this.getVillagerXp(), this.showProgressBar(), this.canRestock());
        }
    }

    /** Keeps him from despawning for a whole stay and marks when he leaves. */
    public void stayFor(int ticks) {
        // For example, a game time of 1000 and a stay of 24000 ticks give a departure at 25000.
        this.departsAt = this.level().getGameTime() + ticks;
        this.setDespawnDelay(ticks);
    }

    public long departsAt() {
        return this.departsAt;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Leave once the stay is over, unless a player is trading.
        if (!this.level().isClientSide && this.departsAt > 0
                && this.level().getGameTime() >= this.departsAt && !this.isTrading()) {
            this.discard();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putLong(DEPARTS_AT, this.departsAt);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.departsAt = tag.getLong(DEPARTS_AT);
        // Offers can be null when none were loaded; otherwise self-mix offers are rebuilt so their
        // custom acceptance check applies.
        if (this.offers != null) {
            this.offers.replaceAll(SelfMixOffer::restore);
        }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        // The bell rings once when the caravan spawns.
        this.playSound(ModSoundEvents.CARAVAN_BELL.get(), 1.0f, 1.0f);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Uses the vanilla trader sound while trading and the bell otherwise.
        return this.isTrading() ? super.getAmbientSound() : ModSoundEvents.CARAVAN_BELL.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return BELL_INTERVAL_TICKS;
    }
}
