// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/** Chunks are not streamed by the stand-in: sending the next chunks does nothing. */
public class PlayerChunkSender {
    public void sendNextChunks(ServerPlayer player) {
    }
}
