// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event.sound;

public class PlaySoundSourceEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.client.sounds.SoundEngine engine;
    private final net.minecraft.client.resources.sounds.SoundInstance sound;
    private final com.mojang.blaze3d.audio.Channel channel;

    public PlaySoundSourceEvent(net.minecraft.client.sounds.SoundEngine engine, net.minecraft.client.resources.sounds.SoundInstance sound, com.mojang.blaze3d.audio.Channel channel) {
        this.engine = engine;
        this.sound = sound;
        this.channel = channel;
    }

    public net.minecraft.client.sounds.SoundEngine getEngine() {
        return engine;
    }

    public net.minecraft.client.resources.sounds.SoundInstance getSound() {
        return sound;
    }

    public com.mojang.blaze3d.audio.Channel getChannel() {
        return channel;
    }
}
