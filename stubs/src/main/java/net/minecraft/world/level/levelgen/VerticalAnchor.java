// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;

/** A height for placement: here an absolute Y, written as {"absolute": y}. */
public record VerticalAnchor(int y) {
    public static final Codec<VerticalAnchor> CODEC = Codec.INT.fieldOf("absolute").xmap(VerticalAnchor::new, VerticalAnchor::y).codec();

    public static VerticalAnchor absolute(int y) {
        return new VerticalAnchor(y);
    }
}
