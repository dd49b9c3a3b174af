// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class ViewportEvent extends net.neoforged.bus.api.Event {
    public static class ComputeCameraAngles {
    }
    public static class ComputeFogColor {
    }
    public static class RenderFog {
    }
}
