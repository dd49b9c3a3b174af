/*
 * Wraps a villager trade so it is offered only with a given probability, otherwise offering
 * nothing.
 */
package net.norralix.quasium.item;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.common.BasicItemListing;

import org.jetbrains.annotations.Nullable;

public class ProbabilisticItemListing implements VillagerTrades.ItemListing {
    private final BasicItemListing baseTrade;
    private final float probability;

    public ProbabilisticItemListing(BasicItemListing baseTrade, float probability) {
        this.baseTrade = baseTrade;
        this.probability = probability;
    }

    @Nullable
    @Override
    public MerchantOffer getOffer(Entity entity, RandomSource random) {
        // nextFloat is in [0, 1), so 0.25 passes about one call in four, 0 never and 1 always; the
        // same random source is then handed to the wrapped trade.
        if (random.nextFloat() < this.probability) {
            return this.baseTrade.getOffer(entity, random);
        }
        return null;
    }
}
