// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.tick;

public abstract class ServerTickEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.server.MinecraftServer server;

    public ServerTickEvent(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return server;
    }
    /**
     * This stub always returns true, unlike NeoForge, where the value reports whether the server
     * still has time left in the current tick.
     */
    public boolean hasTime() {
        return true;
    }

    public static class Pre extends ServerTickEvent {

        public Pre(net.minecraft.server.MinecraftServer server) {
            super(server);
        }
    }

    public static class Post extends ServerTickEvent {

        public Post(net.minecraft.server.MinecraftServer server) {
            super(server);
        }
    }
}
