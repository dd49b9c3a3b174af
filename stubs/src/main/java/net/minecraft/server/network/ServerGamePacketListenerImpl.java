// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerPlayer player;
    public final PlayerChunkSender chunkSender = new PlayerChunkSender();

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        super(server, connection, cookie);
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /**
     * Only moves the player; Minecraft also sends the client a position packet and waits for it to
     * confirm.
     */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    /** A click in the open window, applied when it names the open window. */
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        if (player.containerMenu.containerId != packet.getContainerId()) {
            return;
        }
        if (!player.containerMenu.stillValid(player)) {
            return;
        }
        player.containerMenu.clicked(packet.getSlotNum(), packet.getButtonNum(), packet.getClickType(), player);
        player.containerMenu.broadcastChanges();
    }

    public void ackBlockChangesUpTo(int sequence) {
    }
}
