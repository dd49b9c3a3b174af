// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity;

/** A vehicle the rider makes jump (horses, camels). */
public interface PlayerRideableJumping {
    void onPlayerJump(int power);

    boolean canJump();

    void handleStartJump(int power);

    void handleStopJump();
}
