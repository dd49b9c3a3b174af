// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/**
 * Trades come from VillagerTrades.TRADES for the profession and level, two per fill, but this
 * class never levels up and has no brain or gossip, unlike the game's Villager.
 */
public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);
    private int villagerXp;
    private int unhappyCounter;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return this.villagerData;
    }

    public void setVillagerData(VillagerData data) {
        if (this.villagerData.getProfession() != data.getProfession()) this.offers = null;
        this.villagerData = data;
    }

    @Override
    protected void updateTrades() {
        var levels = VillagerTrades.TRADES.get(this.villagerData.getProfession());
        if (levels == null) return;
        VillagerTrades.ItemListing[] listings = levels.get(this.villagerData.getLevel());
        if (listings != null) addOffersFromItemListings(this.offers, listings, 2);
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        // The game's Villager adds the offer's xp on every trade and uses this flag only for the
        // experience orb; here xp grows only when the flag is set.
        if (offer.shouldRewardExp()) this.villagerXp += offer.getXp();
    }

    @Override
    public int getVillagerXp() {
        return this.villagerXp;
    }

    public void setVillagerXp(int xp) {
        this.villagerXp = xp;
    }

    @Override
    public void overrideXp(int xp) {
        this.villagerXp = xp;
    }

    public int getUnhappyCounter() {
        return this.unhappyCounter;
    }

    public void setUnhappyCounter(int counter) {
        this.unhappyCounter = counter;
    }

    /** A villager laid out from a structure template brings its profession in its VillagerData. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillagerData", Tag.TAG_COMPOUND)) {
            ResourceLocation profession = ResourceLocation.parse(tag.getCompound("VillagerData").getString("profession"));
            setVillagerData(this.villagerData.setProfession(BuiltInRegistries.VILLAGER_PROFESSION.get(profession)));
        }
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
        this.offers = offers;
    }
}
