/*
 * Seeds item that plants the supplied crop block, adding no behaviour of its own to
 * TobaccoSeedsItem.
 */
package net.norralix.quasium.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class EssenceSeedsItem extends TobaccoSeedsItem {
    public EssenceSeedsItem(Supplier<Block> cropBlock, Item.Properties properties) {
        super(cropBlock, properties);
    }
}
