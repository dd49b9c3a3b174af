// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementNode {
    private final AdvancementHolder holder;
    private final AdvancementNode parent;
    /**
     * Children keep insertion order here, while the game keeps them in an unordered hash set, so
     * the order seen through children() may differ there.
     */
    private final Set<AdvancementNode> children = new LinkedHashSet<>();

    public AdvancementNode(AdvancementHolder holder, AdvancementNode parent) {
        this.holder = holder;
        this.parent = parent;
    }

    public AdvancementHolder holder() {
        return holder;
    }

    public Advancement advancement() {
        return holder.value();
    }

    public AdvancementNode parent() {
        return parent;
    }

    public AdvancementNode root() {
        AdvancementNode node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node;
    }

    public Iterable<AdvancementNode> children() {
        return children;
    }

    public void addChild(AdvancementNode child) {
        children.add(child);
    }
}
