// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.player;

// The movement keys as the player's input this tick.
public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;
}
