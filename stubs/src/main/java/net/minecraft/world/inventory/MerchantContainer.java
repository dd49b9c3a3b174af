// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

/** The two payment slots and the result slot of a trade window. */
public class MerchantContainer extends SimpleContainer {
    public MerchantContainer() {
        super(3);
    }
}
