// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent extends net.neoforged.bus.api.Event {
    public static class EntityInteract {
    }
    public static class RightClickBlock {
    }
    public static class RightClickEmpty {
    }
    public static class RightClickItem {
    }
}
