// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingFallEvent extends net.neoforged.bus.api.Event {
}
