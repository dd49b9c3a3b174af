// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event;

public class AddReloadListenerEvent extends net.neoforged.bus.api.Event {
    private final java.util.List<net.minecraft.server.packs.resources.PreparableReloadListener> listeners = new java.util.ArrayList<>();
        private final net.minecraft.core.RegistryAccess registryAccess;

    public AddReloadListenerEvent(net.minecraft.core.RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public void addListener(net.minecraft.server.packs.resources.PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public java.util.List<net.minecraft.server.packs.resources.PreparableReloadListener> getListeners() {
        return java.util.List.copyOf(listeners);
    }

    public net.minecraft.core.RegistryAccess getRegistryAccess() {
        return registryAccess;
    }
}
