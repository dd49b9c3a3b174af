// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.biome;

public class Biome {
    public enum Precipitation {
        ;
    }
}
