// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.level;

public class LevelEvent extends net.neoforged.bus.api.Event {
    public static class Unload {
    }
}
