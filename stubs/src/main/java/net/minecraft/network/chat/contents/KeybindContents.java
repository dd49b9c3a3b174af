// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record KeybindContents(String getName) implements ComponentContents {
    @Override
    public String render() {
        return getName;
    }

    @Override
    public String toString() {
        return "keybind{" + getName + "}";
    }
}
