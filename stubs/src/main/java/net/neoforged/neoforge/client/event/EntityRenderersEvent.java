// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent extends net.neoforged.bus.api.Event {
    public static class AddLayers {
    }
    public static class RegisterLayerDefinitions {
    }
    public static class RegisterRenderers {
    }
}
