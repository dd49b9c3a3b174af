// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package com.mojang.blaze3d.platform;

// Render state: does nothing in the stand-in.
public class Lighting {
    public static void setupFor3DItems() {
    }

    public static void setupForFlatItems() {
    }
}
