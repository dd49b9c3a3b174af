// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

// The server running inside the client.
public class IntegratedServer extends MinecraftServer {
}
