// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.npc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Keeps a despawn delay and wander target but never counts the delay down or despawns, unlike the
 * game's trader.
 */
public class WanderingTrader extends AbstractVillager {
    private int despawnDelay;
    private BlockPos wanderTarget;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    @Override
    protected void updateTrades() {
        VillagerTrades.ItemListing[] common = VillagerTrades.WANDERING_TRADER_TRADES.get(1);
        VillagerTrades.ItemListing[] rare = VillagerTrades.WANDERING_TRADER_TRADES.get(2);
        if (common != null) addOffersFromItemListings(this.offers, common, 5);
        if (rare != null) addOffersFromItemListings(this.offers, rare, 1);
    }

    public int getDespawnDelay() {
        return this.despawnDelay;
    }

    public void setDespawnDelay(int delay) {
        this.despawnDelay = delay;
    }

    public BlockPos getWanderTarget() {
        return this.wanderTarget;
    }

    public void setWanderTarget(BlockPos target) {
        this.wanderTarget = target;
    }
}
