// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.data.event;

public class GatherDataEvent extends net.neoforged.bus.api.Event {
}
