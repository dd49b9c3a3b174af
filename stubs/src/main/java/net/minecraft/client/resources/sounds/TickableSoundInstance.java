// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
