// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

// The client's copy of a level: a plain Level on the client side.
public class ClientLevel extends Level {
}
