// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.blaze3d.audio.SoundBuffer;
import net.minecraft.resources.ResourceLocation;

// Decoded sounds by file; the stand-in decodes nothing, each file answers an empty buffer at once.
public class SoundBufferLibrary {
    private final Map<ResourceLocation, CompletableFuture<SoundBuffer>> cache = new HashMap<>();

    public synchronized CompletableFuture<SoundBuffer> getCompleteBuffer(ResourceLocation location) {
        return this.cache.computeIfAbsent(location, key -> CompletableFuture.completedFuture(new SoundBuffer()));
    }

    public synchronized void clear() {
        this.cache.clear();
    }
}
