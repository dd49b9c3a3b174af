// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class RenderGuiLayerEvent extends net.neoforged.bus.api.Event {
    public static class Pre {
    }
}
