// Stand-in for net.minecraft (not served by any registry): the vanilla furnace fuels quasium's machines burn.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.tags.ItemTags;

/** Burn times in ticks of the vanilla fuels, by item and by item tag. */
final class FuelTimes {
    private FuelTimes() {
    }

    static int of(ItemStack stack) {
        Integer ticks = byItem().get(stack.getItem());
        if (ticks != null) {
            return ticks;
        }
        if (stack.is(ItemTags.LOGS) || stack.is(ItemTags.PLANKS)) {
            return 300;
        }
        if (stack.is(ItemTags.WOODEN_SLABS)) {
            return 150;
        }
        if (stack.is(ItemTags.WOOL) || stack.is(ItemTags.SAPLINGS)) {
            return 100;
        }
        return 0;
    }

    private static Map<Item, Integer> byItem() {
        return Map.ofEntries(
                Map.entry(Items.LAVA_BUCKET, 20000),
                Map.entry(Items.COAL_BLOCK, 16000),
                Map.entry(Items.COAL, 1600),
                Map.entry(Items.CHARCOAL, 1600),
                Map.entry(Items.OAK_LOG, 300),
                Map.entry(Items.CHEST, 300),
                Map.entry(Items.FISHING_ROD, 300),
                Map.entry(Items.BOWL, 100),
                Map.entry(Items.STICK, 100),
                Map.entry(Items.OAK_SAPLING, 100),
                Map.entry(Items.JUNGLE_SAPLING, 100),
                Map.entry(Items.WHITE_WOOL, 100),
                Map.entry(Items.AZALEA, 100));
    }
}
