// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

/** A crossbow: charged while held in use. */
public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }
}
