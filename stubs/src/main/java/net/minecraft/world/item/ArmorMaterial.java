// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

public class ArmorMaterial {
    public static class Layer {
    }
}
