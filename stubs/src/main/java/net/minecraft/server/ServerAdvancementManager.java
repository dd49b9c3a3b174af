// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.resources.ResourceLocation;

/** The advancements the server knows, by id (the host fills it). */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();
    private final AdvancementTree tree = new AdvancementTree();

    public void add(AdvancementHolder holder) {
        advancements.put(holder.id(), holder);
        tree.addAll(advancements.values());
    }

    public void replace(Collection<AdvancementHolder> holders) {
        advancements.clear();
        holders.forEach(holder -> advancements.put(holder.id(), holder));
        tree.clear();
        tree.addAll(advancements.values());
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }

    public AdvancementTree tree() {
        return tree;
    }
}
