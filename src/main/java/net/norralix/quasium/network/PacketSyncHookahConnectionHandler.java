package net.norralix.quasium.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.client.ClientHookahInputHandler;

/** Client side of PacketSyncHookahConnection: remembers which hookah, if any, the pipe is on. */
public final class PacketSyncHookahConnectionHandler {

    private PacketSyncHookahConnectionHandler() {
    }

    public static void handle(PacketSyncHookahConnection payload, IPayloadContext context) {
        // An empty position means no hookah is connected.
        context.enqueueWork(() -> ClientHookahInputHandler.setConnectedHookahPos(payload.connectedHookahPos().orElse(null)));
    }
}
