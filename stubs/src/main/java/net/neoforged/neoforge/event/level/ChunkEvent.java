// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.level;

public class ChunkEvent extends net.neoforged.neoforge.event.level.LevelEvent {
    private final net.minecraft.world.level.chunk.ChunkAccess chunk;

    public net.minecraft.world.level.chunk.ChunkAccess getChunk() {
        return chunk;
    }
    public ChunkEvent(net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.world.level.LevelAccessor level) {
        super(level);
        this.chunk = chunk;
    }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.world.level.LevelAccessor level, boolean newChunk) {
            super(chunk, level);
            this.newChunk = newChunk;
        }

        public boolean isNewChunk() {
            return newChunk;
        }
    }

    public static class Unload extends ChunkEvent {

        public Unload(net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.world.level.LevelAccessor level) {
            super(chunk, level);
        }
    }
}
