package net.norralix.quasium.golem;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;

/**
 * What a smoke mark asks of the golems bound to it. Declaration order is the order golems work
 * their spots in and the network id.
 */
public enum MarkType {
    HARVEST("harvest", 0xE0B040),
    FILL("fill", 0x4090E0),
    GUARD("guard", 0xD04040),
    HEAT("heat", 0xF07020),
    ZONE("zone", 0x60C060),
    FEED("feed", 0xC08050),
    PROGRAM("program", 0xB060E0);

    /** Sent as the ordinal; an ordinal out of range decodes as HARVEST. */
    public static final StreamCodec<ByteBuf, MarkType> STREAM_CODEC = ByteBufCodecs.idMapper(
            ByIdMap.continuous(MarkType::ordinal, values(), ByIdMap.OutOfBoundsStrategy.ZERO),
            MarkType::ordinal);

    private final String id;
    private final int color;

    MarkType(String id, int color) {
        this.id = id;
        this.color = color;
    }

    /** Lower-case name; mark blocks register as {@code id() + "_mark"}. */
    public String id() {
        return this.id;
    }

    /** RGB24 colour of the mark's dust. */
    public int color() {
        return this.color;
    }
}
