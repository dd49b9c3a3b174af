// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.ResourceLocation;

// The advancements the client knows with their progress; the host feeds them with update(), a listener hears every change.
public class ClientAdvancements {
    private final Map<ResourceLocation, AdvancementNode> nodes = new LinkedHashMap<>();
    private final Map<ResourceLocation, Boolean> roots = new LinkedHashMap<>();
    private final Map<AdvancementNode, AdvancementProgress> progress = new LinkedHashMap<>();
    private final AdvancementTree tree = new AdvancementTree();
    private Listener listener;
    private AdvancementHolder selectedTab;

    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener == null) return;
        listener.onAdvancementsCleared();
        for (Map.Entry<ResourceLocation, AdvancementNode> entry : this.nodes.entrySet()) {
            if (this.roots.get(entry.getKey())) listener.onAddAdvancementRoot(entry.getValue());
            else listener.onAddAdvancementTask(entry.getValue());
        }
        this.progress.forEach(listener::onUpdateAdvancementProgress);
        listener.onSelectedTabChanged(this.selectedTab);
    }

    public AdvancementHolder get(ResourceLocation id) {
        AdvancementNode node = this.nodes.get(id);
        return node == null ? null : node.holder();
    }

    // Host hook: the server told the client about an advancement (and its progress, which may be null).
    public void update(AdvancementNode node, boolean root, AdvancementProgress progress) {
        ResourceLocation id = node.holder().id();
        boolean added = !this.nodes.containsKey(id);
        this.nodes.put(id, node);
        this.roots.put(id, root);
        if (added && this.listener != null) {
            if (root) this.listener.onAddAdvancementRoot(node);
            else this.listener.onAddAdvancementTask(node);
        }
        if (progress != null) {
            this.progress.put(node, progress);
            if (this.listener != null) this.listener.onUpdateAdvancementProgress(node, progress);
        }
    }

    // The server's sync: advancements added (linked to their parents), then their progress.
    public void update(ClientboundUpdateAdvancementsPacket packet) {
        // This stub never reads the packet's removed ids; Minecraft's client drops them from its
        // tree before adding the new ones.
        if (packet.reset()) {
            clear();
            this.tree.clear();
        }
        this.tree.addAll(packet.added());
        for (AdvancementHolder holder : packet.added()) {
            AdvancementNode node = this.tree.get(holder);
            if (node != null) update(node, node.parent() == null, null);
        }
        // Progress is only stored and handed to the listener; Minecraft's client also shows a
        // toast when a displayed advancement becomes done.
        packet.progress().forEach((id, value) -> {
            AdvancementNode node = this.nodes.get(id);
            if (node != null) update(node, this.roots.get(id), value);
        });
    }

    public void remove(ResourceLocation id) {
        AdvancementNode node = this.nodes.remove(id);
        if (node == null) return;
        boolean root = this.roots.remove(id);
        this.progress.remove(node);
        if (this.listener != null) {
            if (root) this.listener.onRemoveAdvancementRoot(node);
            else this.listener.onRemoveAdvancementTask(node);
        }
    }

    public void clear() {
        this.nodes.clear();
        this.roots.clear();
        this.progress.clear();
        if (this.listener != null) this.listener.onAdvancementsCleared();
    }

    public void setSelectedTab(AdvancementHolder tab) {
        this.selectedTab = tab;
        if (this.listener != null) this.listener.onSelectedTabChanged(tab);
    }

    public interface Listener {
        void onUpdateAdvancementProgress(AdvancementNode node, AdvancementProgress progress);

        void onSelectedTabChanged(AdvancementHolder tab);

        void onAddAdvancementRoot(AdvancementNode node);

        void onRemoveAdvancementRoot(AdvancementNode node);

        void onAddAdvancementTask(AdvancementNode node);

        void onRemoveAdvancementTask(AdvancementNode node);

        void onAdvancementsCleared();
    }
}
