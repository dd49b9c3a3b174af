// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world;

import net.minecraft.util.StringRepresentable;

public enum Difficulty implements StringRepresentable {
    PEACEFUL(0, "peaceful"),
    EASY(1, "easy"),
    NORMAL(2, "normal"),
    HARD(3, "hard");

    private final int id;
    private final String key;

    Difficulty(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public static Difficulty byId(int id) {
        return values()[Math.floorMod(id, values().length)];
    }

    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("options.difficulty." + this.key);
    }

    @Override
    public String getSerializedName() {
        return this.key;
    }
}
