// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL;
}
