// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** The host sets the running server (null once it has stopped). */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
