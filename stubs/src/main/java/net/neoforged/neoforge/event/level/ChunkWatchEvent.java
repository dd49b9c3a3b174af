// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.level;

public class ChunkWatchEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.server.level.ServerLevel level;
    private final net.minecraft.server.level.ServerPlayer player;
    private final net.minecraft.world.level.ChunkPos pos;

    public ChunkWatchEvent(net.minecraft.server.level.ServerLevel level, net.minecraft.server.level.ServerPlayer player, net.minecraft.world.level.ChunkPos pos) {
        this.level = level;
        this.player = player;
        this.pos = pos;
    }

    public net.minecraft.server.level.ServerLevel getLevel() {
        return level;
    }

    public net.minecraft.server.level.ServerPlayer getPlayer() {
        return player;
    }

    public net.minecraft.world.level.ChunkPos getPos() {
        return pos;
    }

    public static class Watch extends ChunkWatchEvent {
        private final net.minecraft.world.level.chunk.LevelChunk chunk;

        public net.minecraft.world.level.chunk.LevelChunk getChunk() {
            return chunk;
        }
        public Watch(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.level.chunk.LevelChunk chunk, net.minecraft.server.level.ServerLevel level) {
            super(level, player, chunk.getPos());
            this.chunk = chunk;
        }
    }

    public static class Sent extends ChunkWatchEvent {
        private final net.minecraft.world.level.chunk.LevelChunk chunk;

        public net.minecraft.world.level.chunk.LevelChunk getChunk() {
            return chunk;
        }
        public Sent(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.level.chunk.LevelChunk chunk, net.minecraft.server.level.ServerLevel level) {
            super(level, player, chunk.getPos());
            this.chunk = chunk;
        }
    }

    public static class UnWatch extends ChunkWatchEvent {

        public UnWatch(net.minecraft.server.level.ServerLevel level, net.minecraft.server.level.ServerPlayer player, net.minecraft.world.level.ChunkPos pos) {
            super(level, player, pos);
        }
    }
}
