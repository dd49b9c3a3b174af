// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.PacketFlow;

public interface ClientGamePacketListener extends PacketListener {
    @Override
    default PacketFlow flow() {
        return PacketFlow.CLIENTBOUND;
    }
}
