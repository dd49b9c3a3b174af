// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.PacketFlow;

public interface ServerConfigurationPacketListener extends PacketListener {
    @Override
    default PacketFlow flow() {
        return PacketFlow.SERVERBOUND;
    }
}
