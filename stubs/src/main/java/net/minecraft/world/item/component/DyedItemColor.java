// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.component;

/** The dyed colour (0xRRGGBB) of leather-like gear. */
public record DyedItemColor(int rgb, boolean showInTooltip) {
    public DyedItemColor withTooltip(boolean showInTooltip) {
        return new DyedItemColor(this.rgb, showInTooltip);
    }
}
