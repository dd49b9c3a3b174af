// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public interface PacketListener {
    PacketFlow flow();

    default boolean isAcceptingMessages() {
        return true;
    }
}
