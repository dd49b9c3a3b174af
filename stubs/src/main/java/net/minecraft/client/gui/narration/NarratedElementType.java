// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
