// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.util;

public class ByIdMap {
    public enum OutOfBoundsStrategy {
        ;
    }
}
