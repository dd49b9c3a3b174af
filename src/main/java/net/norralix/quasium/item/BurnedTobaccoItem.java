package net.norralix.quasium.item;

import net.minecraft.world.item.Item;

/**
 * Ash left in a bowl slot whose gram has burned.
 */
public class BurnedTobaccoItem extends Item {
    public BurnedTobaccoItem(Item.Properties properties) {
        super(properties);
    }
}
