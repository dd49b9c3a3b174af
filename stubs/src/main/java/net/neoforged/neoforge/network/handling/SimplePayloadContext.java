// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/** The context the stand-in hands to payload handlers. */
public class SimplePayloadContext implements IPayloadContext {
    private final Player player;
    private final PacketFlow flow;
    private final Connection connection;
    private final Consumer<CustomPacketPayload> replies;

    public SimplePayloadContext(Player player, PacketFlow flow, Connection connection, Consumer<CustomPacketPayload> replies) {
        this.player = player;
        this.flow = flow;
        this.connection = connection;
        this.replies = replies;
    }

    @Override
    public Player player() {
        if (player == null) {
            throw new UnsupportedOperationException("No player in this payload context");
        }
        return player;
    }

    @Override
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        // Runs the task at once on the calling thread, while NeoForge's context schedules it on
        // the game thread and completes the future later.
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    @Override
    public void reply(CustomPacketPayload payload) {
        replies.accept(payload);
    }

    @Override
    public PacketFlow flow() {
        return flow;
    }

    @Override
    public Connection connection() {
        return connection;
    }
}
