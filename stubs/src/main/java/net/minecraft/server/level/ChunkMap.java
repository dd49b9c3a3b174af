// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

/** Which players track a chunk: every player of the level within its view distance. */
public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayers(ChunkPos chunk, boolean onlyOnBorder) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.chunkPosition();
            int distance = Math.max(Math.abs(at.x - chunk.x), Math.abs(at.z - chunk.z));
            int view = player.clientInformation().viewDistance();
            if (onlyOnBorder ? distance == view : distance <= view) {
                found.add(player);
            }
        }
        return found;
    }
}
