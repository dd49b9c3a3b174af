// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

// The client's copy of a level: a plain Level on the client side.
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, registryAccess);
    }

    /** The client keeps the game time the server sends it: with an integrated server, its level's time. */
    @Override
    public long getGameTime() {
        Minecraft minecraft = Minecraft.getInstance();
        ServerLevel served = minecraft.hasSingleplayerServer() ? minecraft.getSingleplayerServer().getLevel(this.dimension()) : null;
        return served != null ? served.getGameTime() : super.getGameTime();
    }
}
