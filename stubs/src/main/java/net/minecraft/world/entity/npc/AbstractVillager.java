// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class AbstractVillager extends AgeableMob implements InventoryCarrier, Npc, Merchant {
    private Player tradingPlayer;
    protected MerchantOffers offers;
    private final SimpleContainer inventory = new SimpleContainer(8);

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    @Override
    public void setTradingPlayer(Player player) {
        this.tradingPlayer = player;
    }

    @Override
    public Player getTradingPlayer() {
        return this.tradingPlayer;
    }

    public boolean isTrading() {
        return this.tradingPlayer != null;
    }

    @Override
    public MerchantOffers getOffers() {
        if (this.offers == null) {
            this.offers = new MerchantOffers();
            updateTrades();
        }
        return this.offers;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    /**
     * Empty here, while in the game this is abstract, so each villager kind must fill its offers.
     */
    protected void updateTrades() {
    }

    protected void addOffersFromItemListings(MerchantOffers offers, VillagerTrades.ItemListing[] listings, int max) {
        java.util.List<VillagerTrades.ItemListing> pool = new java.util.ArrayList<>(java.util.Arrays.asList(listings));
        int added = 0;
        while (added < max && !pool.isEmpty()) {
            MerchantOffer offer = pool.remove(getRandom().nextInt(pool.size())).getOffer(this, getRandom());
            if (offer != null) {
                offers.add(offer);
                added++;
            }
        }
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // The game also resets the ambient sound timer and fires the trade criterion trigger.
        offer.increaseUses();
        rewardTradeXp(offer);
    }

    protected void rewardTradeXp(MerchantOffer offer) {
    }

    @Override
    public void notifyTradeUpdated(ItemStack stack) {
    }

    @Override
    public int getVillagerXp() {
        return 0;
    }

    @Override
    public void overrideXp(int xp) {
    }

    @Override
    public boolean showProgressBar() {
        return true;
    }

    @Override
    public boolean isClientSide() {
        return level().isClientSide();
    }

    @Override
    public SimpleContainer getInventory() {
        return this.inventory;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Neither offers nor inventory are saved or read back, unlike the game, which keeps both.
        super.addAdditionalSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
    }
}
