/*
 * A caravan offer that pays emeralds for a self-mixed tobacco pack that meets configured minimums.
 * The constructor builds a display cost that carries the minimum stars, grams and a lore line
 * stating the terms. satisfiedBy swaps exact matching for at-least checks through accepts. restore
 * turns plain offers loaded from a save back into this type.
 */
package net.norralix.quasium.selection.trade;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.quality.LeafQuality;

/**
 * Buys a self-mixed tobacco pack for emeralds, as long as it meets the
 * configured minimum quality and weight.
 */
public final class SelfMixOffer extends MerchantOffer {

    /**
     * Trades allowed before the offer is used up; restored offers reset to this limit.
     */
    private static final int MAX_USES = 4;

    public SelfMixOffer(int uses) {
        // Arguments after the result are uses, max uses, 1 xp, a zero price multiplier so demand
        // never raises the price, and zero demand.
        super(wantedPack(), Optional.empty(),
                new ItemStack(Items.EMERALD, SelectionConfig.CARAVAN_SELF_MIX_PRICE.get()),
                uses, MAX_USES, 1, 0.0f, 0);
    }

    /**
     * Offers load from a save as plain merchant offers; this rebuilds the
     * self-mix offer so its own satisfiedBy check applies again.
     */
    public static MerchantOffer restore(MerchantOffer loaded) {
        // Matches on the cost item alone, so any saved offer asking for self-mixed tobacco is
        // rebuilt, keeping its use count but rereading the price and minimums from config.
        boolean selfMix = !(loaded instanceof SelfMixOffer)
                && loaded.getItemCostA().item().value() == ModItems.SELF_MIXED_TOBACCO.get();
        return selfMix ? new SelfMixOffer(loaded.getUses()) : loaded;
    }

    /**
     * A pack with no weight component counts as 0 grams. For example, with minimums of 3 stars and
     * 50 grams, a 4-star 60-gram pack passes and a 4-star 40-gram pack fails.
     */
    public static boolean accepts(ItemStack pack) {
        return pack.is(ModItems.SELF_MIXED_TOBACCO.get())
                && LeafQuality.of(pack) >= SelectionConfig.CARAVAN_SELF_MIX_MIN_STARS.get()
                && pack.getOrDefault(ModDataComponents.TOBACCO_WEIGHT.get(), 0)
                        >= SelectionConfig.CARAVAN_SELF_MIX_MIN_GRAMS.get();
    }

    @Override
    public boolean satisfiedBy(ItemStack first, ItemStack second) {
        // Accepts better packs than the ones shown, since the stars and grams on the cost are
        // minimums rather than exact values; the second slot must be empty.
        return second.isEmpty() && accepts(first) && first.getCount() >= this.getCostA().getCount();
    }

    /**
     * Config is read here only when the offer is built, so the stars and grams shown stay fixed
     * for this offer, while accepts rereads config on each check.
     */
    private static ItemCost wantedPack() {
        int stars = SelectionConfig.CARAVAN_SELF_MIX_MIN_STARS.get();
        int grams = SelectionConfig.CARAVAN_SELF_MIX_MIN_GRAMS.get();
        ItemLore terms = new ItemLore(List.of(Component.translatable("quasium.tooltip.caravan_offer", stars, grams)));
        return new ItemCost(ModItems.SELF_MIXED_TOBACCO.get(), 1)
                .withComponents(wanted -> wanted
                        .expect(SelectionRegistry.LEAF_QUALITY.get(), stars)
                        .expect(ModDataComponents.TOBACCO_WEIGHT.get(), grams)
                        .expect(DataComponents.LORE, terms));
    }
}
