// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.network.event;

public class RegisterConfigurationTasksEvent extends net.neoforged.bus.api.Event {
}
