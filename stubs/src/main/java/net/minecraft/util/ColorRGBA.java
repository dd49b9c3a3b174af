// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;

public record ColorRGBA(int rgba) {
    public static final Codec<ColorRGBA> CODEC = Codec.INT.xmap(ColorRGBA::new, ColorRGBA::rgba);
}
