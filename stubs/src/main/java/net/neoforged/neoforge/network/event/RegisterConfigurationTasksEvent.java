// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted for each connecting client; the registered tasks run during its configuration phase. */
public class RegisterConfigurationTasksEvent extends Event implements IModBusEvent {
    private final ServerConfigurationPacketListener listener;
    private final List<ConfigurationTask> tasks = new ArrayList<>();

    public RegisterConfigurationTasksEvent(ServerConfigurationPacketListener listener) {
        this.listener = listener;
    }

    public void register(ConfigurationTask task) {
        tasks.add(task);
    }

    public ServerConfigurationPacketListener getListener() {
        return listener;
    }

    public List<ConfigurationTask> getTasks() {
        return List.copyOf(tasks);
    }
}
