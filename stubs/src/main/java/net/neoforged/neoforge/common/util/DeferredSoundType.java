// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common.util;

import java.util.function.Supplier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

/** A sound type whose sounds are registered later than the block, so they are looked up when played. */
public class DeferredSoundType extends SoundType {
    public DeferredSoundType(float volume, float pitch, Supplier<? extends SoundEvent> breakSound, Supplier<? extends SoundEvent> stepSound,
                             Supplier<? extends SoundEvent> placeSound, Supplier<? extends SoundEvent> hitSound, Supplier<? extends SoundEvent> fallSound) {
        super(volume, pitch, breakSound::get, stepSound::get, placeSound::get, hitSound::get, fallSound::get);
    }
}
