// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.network.ConfigurationTask;

public interface ServerConfigurationPacketListener extends PacketListener {
    @Override
    default PacketFlow flow() {
        return PacketFlow.SERVERBOUND;
    }

    // NeoForge's addition: a task tells the listener it is done, so configuration moves on.
    void finishCurrentTask(ConfigurationTask.Type type);
}
