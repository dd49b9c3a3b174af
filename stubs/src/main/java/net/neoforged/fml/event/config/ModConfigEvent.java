// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.fml.event.config;

public class ModConfigEvent extends net.neoforged.bus.api.Event {
    public static class Reloading {
    }
}
