// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player the payload came from (server side) or the local player (client side). */
    Player player();

    /** Runs the work on the game thread; the stand-in handles payloads on that thread already, so it runs now. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** Sends a payload back the way this one came. */
    void reply(CustomPacketPayload payload);

    PacketFlow flow();

    Connection connection();
}
