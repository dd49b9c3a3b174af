// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class InputEvent extends net.neoforged.bus.api.Event {
    public static class InteractionKeyMappingTriggered {
    }
    public static class Key {
    }
    public static class MouseButton {
        public static class Pre {
        }
    }
}
