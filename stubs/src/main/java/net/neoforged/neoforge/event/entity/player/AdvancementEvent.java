// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.player;

public class AdvancementEvent extends net.neoforged.bus.api.Event {
    public static class AdvancementProgressEvent extends AdvancementEvent {
    }
}
