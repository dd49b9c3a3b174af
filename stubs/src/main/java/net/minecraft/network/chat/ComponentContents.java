// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    String render();
}
