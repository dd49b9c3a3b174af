// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Advancements linked to their parents. */
public class AdvancementTree {
    private final Map<ResourceLocation, AdvancementNode> nodes = new LinkedHashMap<>();
    private final List<AdvancementNode> roots = new ArrayList<>();

    public void addAll(Collection<AdvancementHolder> holders) {
        List<AdvancementHolder> left = new ArrayList<>(holders);
        // Ids already in the tree are skipped here, while Minecraft inserts them again.
        left.removeIf(holder -> nodes.containsKey(holder.id()));
        boolean added = true;
        // Holders whose parent never arrives are left out silently here, while Minecraft logs them
        // as an error.
        while (!left.isEmpty() && added) {
            added = left.removeIf(this::tryInsert);
        }
    }

    private boolean tryInsert(AdvancementHolder holder) {
        var parentId = holder.value().parent();
        AdvancementNode parent = parentId.map(nodes::get).orElse(null);
        if (parent == null && parentId.isPresent()) {
            return false;
        }
        AdvancementNode node = new AdvancementNode(holder, parent);
        if (parent != null) {
            parent.addChild(node);
        } else {
            roots.add(node);
        }
        nodes.put(holder.id(), node);
        return true;
    }

    public void clear() {
        nodes.clear();
        roots.clear();
    }

    public AdvancementNode get(ResourceLocation id) {
        return nodes.get(id);
    }

    public AdvancementNode get(AdvancementHolder holder) {
        return nodes.get(holder.id());
    }

    public Iterable<AdvancementNode> roots() {
        return roots;
    }

    public Collection<AdvancementNode> nodes() {
        return nodes.values();
    }
}
