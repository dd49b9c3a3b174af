// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

// One sound file of a sound event.
public class Sound {
    private final ResourceLocation location;
    private final float volume;
    private final float pitch;

    public Sound(ResourceLocation location, float volume, float pitch) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
    }

    public ResourceLocation getLocation() {
        return this.location;
    }

    // The file: sounds/<path>.ogg in the location's namespace.
    public ResourceLocation getPath() {
        return ResourceLocation.fromNamespaceAndPath(this.location.getNamespace(), "sounds/" + this.location.getPath() + ".ogg");
    }

    public float getVolume() {
        return this.volume;
    }

    public float getPitch() {
        return this.pitch;
    }
}
