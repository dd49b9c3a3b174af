// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
