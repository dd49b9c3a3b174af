// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.FastColor;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) {
        // Reads and writes the color only as a plain integer, while the game's codec for this
        // field also accepts a list of float channels.
        return Codec.INT.xmap(color -> new ColorParticleOption(type, color), option -> option.color).fieldOf("color");
    }

    public static StreamCodec<? super ByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return ByteBufCodecs.INT.map(color -> new ColorParticleOption(type, color), option -> option.color);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, color);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float red, float green, float blue) {
        return create(type, FastColor.ARGB32.colorFromFloat(1.0F, red, green, blue));
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public float getRed() {
        return FastColor.ARGB32.red(color) / 255.0F;
    }

    public float getGreen() {
        return FastColor.ARGB32.green(color) / 255.0F;
    }

    public float getBlue() {
        return FastColor.ARGB32.blue(color) / 255.0F;
    }

    public float getAlpha() {
        return FastColor.ARGB32.alpha(color) / 255.0F;
    }
}
