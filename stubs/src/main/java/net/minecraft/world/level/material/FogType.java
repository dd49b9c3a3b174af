// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE;
}
