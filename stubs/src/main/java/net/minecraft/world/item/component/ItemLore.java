// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore(List<Component> lines) {
        this(lines, lines);
    }

    public ItemLore withLineAdded(Component line) {
        List<Component> added = new java.util.ArrayList<>(this.lines);
        added.add(line);
        return new ItemLore(List.copyOf(added));
    }
}
