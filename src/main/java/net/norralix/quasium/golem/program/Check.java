/*
 * Lists the conditions a while, if or if else block can test, each marked with whether it needs
 * the block's first marked place and whether it needs a filter item. ProgramBlock consults these
 * flags only when its kind uses a check. As with BlockKind, CODEC saves the id, while STREAM_CODEC
 * sends the ordinal, so any unknown ordinal decodes as LOAD_FULL.
 */
package net.norralix.quasium.golem.program;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

/** The questions a while, if, and if else block can ask. */
public enum Check implements StringRepresentable {
    /**
     * Arguments are the id, whether the first place is used, and whether the filter is used;
     * EMPTY_AT, for example, needs a place but no filter.
     */
    LOAD_FULL("load_full", false, false),
    LOAD_EMPTY("load_empty", false, false),
    HAS_ITEM("has_item", true, true),
    NO_ROOM("no_room", true, true),
    HUNGRY("hungry", false, false),
    DAY("day", false, false),
    NIGHT("night", false, false),
    BLOCK_IS("block_is", true, true),
    EMPTY_AT("empty_at", true, false),
    SIGNAL("signal", true, false);

    public static final StringRepresentable.EnumCodec<Check> CODEC =
            StringRepresentable.fromEnum(Check::values);

    public static final StreamCodec<ByteBuf, Check> STREAM_CODEC = ByteBufCodecs.idMapper(
            ByIdMap.continuous(Check::ordinal, values(), ByIdMap.OutOfBoundsStrategy.ZERO),
            Check::ordinal);

    private final String id;
    private final boolean usesA;
    private final boolean usesFilter;

    Check(String id, boolean usesA, boolean usesFilter) {
        this.id = id;
        this.usesA = usesA;
        this.usesFilter = usesFilter;
    }

    public boolean usesA() {
        return this.usesA;
    }

    public boolean usesFilter() {
        return this.usesFilter;
    }

    /** Signal belongs to the redstone section, the rest to the actions section. */
    public BlockGroup group() {
        return this == SIGNAL ? BlockGroup.REDSTONE : BlockGroup.ACTIONS;
    }

    public String key() {
        return "quasium.program.check." + this.id;
    }

    @Override
    public String getSerializedName() {
        return this.id;
    }
}
