package net.norralix.quasium.item;

import net.minecraft.world.item.Item;
import net.norralix.quasium.magic.FocusUpgrade;

/**
 * An upgrade the mixing table fits into a bowl's focus.
 */
public class FocusUpgradeItem extends Item {

    private final FocusUpgrade upgrade;

    public FocusUpgradeItem(FocusUpgrade upgrade, Item.Properties properties) {
        super(properties);
        this.upgrade = upgrade;
    }

    public FocusUpgrade upgrade() {
        return upgrade;
    }
}
