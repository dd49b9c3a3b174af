// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.village.poi;

public class PoiManager {
    public enum Occupancy {
        ;
    }
}
