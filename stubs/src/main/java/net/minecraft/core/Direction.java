// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core;

public enum Direction {
    ;
    public enum Axis {
        ;
    }
    public enum AxisDirection {
        ;
    }
    public enum Plane {
        ;
    }
}
