/*
 * Mixin accessor for reading SoundManager's private soundEngine field, reached by casting a
 * SoundManager to this interface.
 */
package net.norralix.quasium.mixin;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the sound manager's sound engine */
@Mixin(SoundManager.class)
public interface SoundManagerAccessor {
  @Accessor("soundEngine")
  SoundEngine quasium$soundEngine();
}
