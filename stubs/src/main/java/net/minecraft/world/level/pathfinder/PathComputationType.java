// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND,
    WATER,
    AIR;
}
