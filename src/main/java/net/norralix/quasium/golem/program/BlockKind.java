/*
 * Lists every kind of program block with its saved id, the section it is shown under, how many
 * nested bodies it holds (0, 1 or 2) and which number range it edits. The usesA, usesB, usesFilter
 * and usesCheck predicates tell which inputs a block of a kind needs, and ProgramBlock combines
 * them with the block's check. CODEC saves a kind by its id, while STREAM_CODEC sends its ordinal,
 * so the order of the constants is the network format.
 */
package net.norralix.quasium.golem.program;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

public enum BlockKind implements StringRepresentable {
    GO("go", BlockGroup.ACTIONS, 0, Number.SECONDS),
    BREAK("break", BlockGroup.ACTIONS, 0, Number.NONE),
    TAKE("take", BlockGroup.ACTIONS, 0, Number.COUNT),
    PUT("put", BlockGroup.ACTIONS, 0, Number.COUNT),
    WAIT("wait", BlockGroup.ACTIONS, 0, Number.SECONDS),
    /**
     * FOR_EACH is the only kind that uses both marked places, and it also holds one body.
     */
    FOR_EACH("for_each", BlockGroup.ACTIONS, 1, Number.NONE),
    REPEAT("repeat", BlockGroup.LOOPS, 1, Number.TIMES),
    FOREVER("forever", BlockGroup.LOOPS, 1, Number.NONE),
    WHILE("while", BlockGroup.LOOPS, 1, Number.NONE),
    IF("if", BlockGroup.CONDITIONS, 1, Number.NONE),
    IF_ELSE("if_else", BlockGroup.CONDITIONS, 2, Number.NONE),
    WAIT_SIGNAL("wait_signal", BlockGroup.REDSTONE, 0, Number.NONE),
    PRESS("press", BlockGroup.REDSTONE, 0, Number.NONE);

    /**
     * The allowed range and start value of a block's number: ProgramBlock clamps to min..max, and
     * ProgramBlock.of starts at start, so REPEAT begins at 2 and stays within 1..64, while NONE
     * pins the number to 0.
     */
    public enum Number {
        NONE(0, 0, 0), SECONDS(0, 60, 0), COUNT(0, 64, 0), TIMES(1, 64, 2);

        public final int min;
        public final int max;
        public final int start;

        Number(int min, int max, int start) {
            this.min = min;
            this.max = max;
            this.start = start;
        }
    }

    public static final StringRepresentable.EnumCodec<BlockKind> CODEC =
            StringRepresentable.fromEnum(BlockKind::values);

    /**
     * An id outside the constants decodes as the first constant, GO, rather than failing.
     */
    public static final StreamCodec<ByteBuf, BlockKind> STREAM_CODEC = ByteBufCodecs.idMapper(
            ByIdMap.continuous(BlockKind::ordinal, values(), ByIdMap.OutOfBoundsStrategy.ZERO),
            BlockKind::ordinal);

    private final String id;
    private final BlockGroup group;
    private final int bodies;
    private final Number number;

    BlockKind(String id, BlockGroup group, int bodies, Number number) {
        this.id = id;
        this.group = group;
        this.bodies = bodies;
        this.number = number;
    }

    public BlockGroup group() {
        return this.group;
    }

    public int bodies() { return this.bodies; }

    public Number number() {
        return this.number;
    }

    /**
     * WHILE, IF and IF_ELSE are false here, but ProgramBlock.usesA can still be true for them
     * through their check.
     */
    public boolean usesA() {
        return this != WAIT && this != FOREVER && this != REPEAT && this != WHILE && this != IF && this != IF_ELSE;
    }

    public boolean usesB() {
        return this == FOR_EACH;
    }

    public boolean usesFilter() {
        return this == TAKE || this == PUT;
    }

    public boolean usesCheck() { return this == WHILE || this == IF || this == IF_ELSE; }

    public String key() {
        return "quasium.program.block." + this.id;
    }

    @Override
    public String getSerializedName() {
        return this.id;
    }
}
