// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.sounds;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

// The client's sounds: play/stop go to the (silent) engine; the known sound events are those registered with it.
public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();
    private final Set<ResourceLocation> available = new LinkedHashSet<>();

    public void play(SoundInstance sound) {
        if (sound.resolve(this) == null) return;
        this.soundEngine.play(sound);
    }

    public void playDelayed(SoundInstance sound, int delay) {
        this.play(sound);
    }

    public void queueTickingSound(net.minecraft.client.resources.sounds.TickableSoundInstance sound) {
        this.play(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return this.soundEngine.isActive(sound);
    }

    public void stop(SoundInstance sound) {
        this.soundEngine.stop(sound);
    }

    public void stop() {
        this.soundEngine.stopAll();
    }

    public void tick(boolean paused) {
        this.soundEngine.tick(paused);
    }

    // Host hook: a sound event the client knows.
    public void register(ResourceLocation location) {
        this.available.add(location);
    }

    public Collection<ResourceLocation> getAvailableSounds() {
        return this.available;
    }

    public Sound getSound(ResourceLocation location) {
        return new Sound(location, 1.0F, 1.0F);
    }
}
