package net.norralix.quasium.mixin;

import com.mojang.blaze3d.audio.Channel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the OpenAL source id behind a sound channel */
@Mixin(Channel.class)
public interface ChannelAccessor {
  /**
   * Getter for Channel's private source field. The name must match it exactly.
   */
  @Accessor("source")
  int quasium$source();
}
