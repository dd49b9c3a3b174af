package net.norralix.quasium.magic.page;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** A plain mob effect used as a timed marker on a target. */
public class PageEffectMarker extends MobEffect {
    /**
     * The effect itself does nothing; its presence and remaining duration are the whole marker.
     */
    public PageEffectMarker(final MobEffectCategory category, final int color) {
        super(category, color);
    }
}
