package net.norralix.quasium.item;

import net.minecraft.world.item.Item;
import net.norralix.quasium.hookah.HookahShaftVariant;

/**
 * Item for a hookah shaft. Items remember what variant they are.
 */
public class HookahShaftItem extends Item {
    /**
     * Fixed at construction. Unlike the bulb item, no data component is set on the default
     * instance.
     */
    private final HookahShaftVariant variant;

    public HookahShaftItem(HookahShaftVariant variant, Properties properties) {
        super(properties);
        this.variant = variant;
    }

    public HookahShaftVariant getVariant() {
        return variant;
    }
}
