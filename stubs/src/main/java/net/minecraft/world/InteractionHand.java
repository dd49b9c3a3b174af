// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND;
}
