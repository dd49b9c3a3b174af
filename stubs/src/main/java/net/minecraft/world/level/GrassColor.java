// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level;

public class GrassColor {
    public static int getDefaultColor() {
        return 0x91BD59;
    }
}
