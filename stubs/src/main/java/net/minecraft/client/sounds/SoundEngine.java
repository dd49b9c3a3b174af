// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.audio.Channel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

// Plays nothing: keeps which instances are playing, each on its own channel, ticks the tickable ones and drops the stopped ones.
public class SoundEngine {
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
    private final Map<SoundInstance, Channel> instanceToChannel = new LinkedHashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();

    public Channel play(SoundInstance sound) {
        Channel channel = new Channel();
        this.instanceToChannel.put(sound, channel);
        if (sound instanceof TickableSoundInstance tickable) this.tickingSounds.add(tickable);
        return channel;
    }

    public boolean isActive(SoundInstance sound) {
        return this.instanceToChannel.containsKey(sound);
    }

    public void stop(SoundInstance sound) {
        this.instanceToChannel.remove(sound);
        if (sound instanceof TickableSoundInstance tickable) this.tickingSounds.remove(tickable);
    }

    public void stopAll() {
        this.instanceToChannel.clear();
        this.tickingSounds.clear();
    }

    // Non-looping sounds end after the tick they started in; looping ones run until stopped.
    public void tick(boolean paused) {
        if (paused) return;
        for (TickableSoundInstance sound : List.copyOf(this.tickingSounds)) {
            if (sound.canPlaySound()) sound.tick();
            if (sound.isStopped()) this.stop(sound);
        }
        this.instanceToChannel.keySet().removeIf(sound -> !sound.isLooping() && !(sound instanceof TickableSoundInstance));
    }

    public Map<SoundInstance, Channel> playing() {
        return this.instanceToChannel;
    }
}
