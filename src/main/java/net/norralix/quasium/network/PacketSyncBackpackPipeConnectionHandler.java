package net.norralix.quasium.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientHookahInputHandler;

/** Client side of PacketSyncBackpackPipeConnection: remembers whether the pipe is on the backpack. */
public final class PacketSyncBackpackPipeConnectionHandler {

    private PacketSyncBackpackPipeConnectionHandler() {
    }

    public static void handle(PacketSyncBackpackPipeConnection payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientHookahInputHandler.setConnectedToBackpack(payload.connected()));
    }
}
