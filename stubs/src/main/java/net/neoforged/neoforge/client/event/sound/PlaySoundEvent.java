// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event.sound;

public class PlaySoundEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.client.sounds.SoundEngine engine;
    private final net.minecraft.client.resources.sounds.SoundInstance originalSound;
    private net.minecraft.client.resources.sounds.SoundInstance sound;

    public net.minecraft.client.sounds.SoundEngine getEngine() {
        return engine;
    }

    public net.minecraft.client.resources.sounds.SoundInstance getOriginalSound() {
        return originalSound;
    }

    public net.minecraft.client.resources.sounds.SoundInstance getSound() {
        return sound;
    }

    public void setSound(net.minecraft.client.resources.sounds.SoundInstance sound) {
        this.sound = sound;
    }
    public PlaySoundEvent(net.minecraft.client.sounds.SoundEngine engine, net.minecraft.client.resources.sounds.SoundInstance sound) {
        this.engine = engine;
        this.originalSound = sound;
        this.sound = sound;
    }
}
