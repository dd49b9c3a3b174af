// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

// Where a widget writes what a screen reader would say.
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
