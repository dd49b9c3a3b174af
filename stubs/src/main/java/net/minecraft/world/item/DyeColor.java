// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

public enum DyeColor implements StringRepresentable {
    WHITE(0, "white", 0xF9FFFE),
    ORANGE(1, "orange", 0xF9801D),
    MAGENTA(2, "magenta", 0xC74EBD),
    LIGHT_BLUE(3, "light_blue", 0x3AB3DA),
    YELLOW(4, "yellow", 0xFED83D),
    LIME(5, "lime", 0x80C71F),
    PINK(6, "pink", 0xF38BAA),
    GRAY(7, "gray", 0x474F52),
    LIGHT_GRAY(8, "light_gray", 0x9D9D97),
    CYAN(9, "cyan", 0x169C9C),
    PURPLE(10, "purple", 0x8932B8),
    BLUE(11, "blue", 0x3C44AA),
    BROWN(12, "brown", 0x835432),
    GREEN(13, "green", 0x5E7C16),
    RED(14, "red", 0xB02E26),
    BLACK(15, "black", 0x1D1D21);

    public static final Codec<DyeColor> CODEC = StringRepresentable.fromEnum(DyeColor::values);

    private final int id;
    private final String name;
    private final int textureDiffuseColor;

    DyeColor(int id, String name, int color) {
        this.id = id;
        this.name = name;
        this.textureDiffuseColor = 0xFF000000 | color;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getTextureDiffuseColor() {
        return this.textureDiffuseColor;
    }

    public static DyeColor byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : WHITE;
    }

    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor color : values()) {
            if (color.name.equals(name)) return color;
        }
        return fallback;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
