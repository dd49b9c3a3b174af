/*
 * Mixin accessor that lets other code read SoundEngine's private soundBuffers field by casting an
 * engine to this interface.
 */
package net.norralix.quasium.mixin;

import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the sound engine's buffer library */
@Mixin(SoundEngine.class)
public interface SoundEngineAccessor {
  @Accessor("soundBuffers")
  SoundBufferLibrary quasium$soundBuffers();
}
