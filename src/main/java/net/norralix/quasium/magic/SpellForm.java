/*
 * Lists the shapes a spell can take, each serialized as its lowercase id.
 */
package net.norralix.quasium.magic;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum SpellForm implements StringRepresentable {
    BEAM("beam"),
    CONE("cone"),
    CLOUD("cloud"),
    PULSE("pulse"),
    RING("ring"),
    BOLT("bolt"),
    WALL("wall"),
    SELF("self"),
    SPIRIT("spirit");

    /**
     * The codec reads and writes forms by the id given to each constant.
     */
    public static final Codec<SpellForm> CODEC = StringRepresentable.fromEnum(SpellForm::values);

    private final String id;

    SpellForm(String id) {
        this.id = id;
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
