// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY;
}
