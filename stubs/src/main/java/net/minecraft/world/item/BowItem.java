// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

/** A bow: drawn while held in use. */
public class BowItem extends Item {
    public static final int MAX_DRAW_DURATION = 20;

    public BowItem(Item.Properties properties) {
        super(properties);
    }

    public static float getPowerForTime(int ticks) {
        float time = ticks / 20.0F;
        time = (time * time + time * 2.0F) / 3.0F;
        return Math.min(time, 1.0F);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }
}
