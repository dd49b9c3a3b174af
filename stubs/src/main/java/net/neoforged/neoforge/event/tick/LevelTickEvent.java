// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.tick;

public class LevelTickEvent extends net.neoforged.bus.api.Event {
    public static class Post {
    }
}
