/*
 * One block as an immutable record whose compact constructor normalizes it: the number is clamped
 * to the kind's range, the filter is reduced to a single item, and bodies the kind cannot hold are
 * emptied. Each with method builds a new record through that constructor, so the normalization
 * runs again after every change. Corner 0 selects place a and any other corner selects b; body 0
 * selects body and any other selects otherwise. CODEC is recursive so nested bodies save with the
 * same format.
 */
package net.norralix.quasium.golem.program;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** One block on the panel, with its places, filter, number, check and bodies. */
public record ProgramBlock(BlockKind kind, Optional<MarkedPlace> a, Optional<MarkedPlace> b, ItemStack filter, int number,
                           Check check, List<ProgramBlock> body, List<ProgramBlock> otherwise) {
    public static final int CORNER_A = 0;
    public static final int CORNER_B = 1;

    /**
     * Absent fields decode to defaults before clamping, so a saved REPEAT with no number becomes
     * 0, which is clamped to 1.
     */
    public static final Codec<ProgramBlock> CODEC = Codec.recursive("ProgramBlock", self -> RecordCodecBuilder.create(i ->
            i.group(
                    BlockKind.CODEC.fieldOf("kind").forGetter(ProgramBlock::kind),
                    MarkedPlace.CODEC.optionalFieldOf("a").forGetter(ProgramBlock::a),
                    MarkedPlace.CODEC.optionalFieldOf("b").forGetter(ProgramBlock::b),
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf("filter", ItemStack.EMPTY).forGetter(ProgramBlock::filter),
                    Codec.INT.optionalFieldOf("number", 0).forGetter(ProgramBlock::number),
                    Check.CODEC.optionalFieldOf("check", Check.LOAD_FULL).forGetter(ProgramBlock::check),
                    self.listOf().optionalFieldOf("body", List.of()).forGetter(ProgramBlock::body),
                    self.listOf().optionalFieldOf("otherwise", List.of()).forGetter(ProgramBlock::otherwise)
            ).apply(i, ProgramBlock::new)
    ));

    public ProgramBlock {
        // REPEAT given 100 becomes 64, GO given -5 becomes 0, and any number on BREAK becomes 0.
        number = Mth.clamp(number, kind.number().min, kind.number().max);
        // A stack of 32 is stored with a count of 1, and any empty stack becomes the shared EMPTY.
        filter = filter.isEmpty() ? ItemStack.EMPTY : filter.copyWithCount(1);
        // Bodies the kind cannot have are dropped.
        body = kind.bodies() > 0 ? List.copyOf(body) : List.of();
        otherwise = kind.bodies() > 1 ? List.copyOf(otherwise) : List.of();
    }

    public static ProgramBlock of(BlockKind kind) {
        return new ProgramBlock(kind, Optional.empty(), Optional.empty(), ItemStack.EMPTY,
                kind.number().start, Check.LOAD_FULL, List.of(), List.of());
    }

    /** Whether this block has a use for its first corner, through its kind or its check. */
    public boolean usesA() {
        // && binds tighter than ||, so an IF with BLOCK_IS uses the corner, while an IF with DAY
        // does not.
        return this.kind.usesA() || this.kind.usesCheck() && this.check.usesA();
    }

    public boolean usesB() {
        return this.kind.usesB();
    }

    public boolean usesFilter() {
        return this.kind.usesFilter() || this.kind.usesCheck() && this.check.usesFilter();
    }

    public boolean uses(int corner) {
        // Only corners 0 and 1 can be used; any other number gives false, unlike place, which
        // returns b for it.
        return corner == CORNER_A ? this.usesA() : corner == CORNER_B && this.usesB();
    }

    public Optional<MarkedPlace> place(int corner) {
        return corner == CORNER_A ? this.a : this.b;
    }

    /** The main body for 0, the else branch for anything else. */
    public List<ProgramBlock> bodyOf(int which) {
        return which == 0 ? this.body : this.otherwise;
    }

    /**
     * Counts the block itself, so a leaf block is 1 and a REPEAT holding two leaves is 3.
     */
    public int size() {
        int size = 1;
        for (ProgramBlock inner : this.body) size += inner.size();
        for (ProgramBlock inner : this.otherwise) size += inner.size();
        return size;
    }

    /** How many bodies deep this block reaches, counting itself if it has any. */
    public int nesting() {
        // A REPEAT holding an IF that holds a GO gives 0 for GO, 1 for IF and 2 for REPEAT; a loop
        // with an empty body still counts 1.
        if (this.kind.bodies() == 0) return 0;

        int result = 0;
        for (ProgramBlock inner : this.body) result = Math.max(result, inner.nesting());
        for (ProgramBlock inner : this.otherwise) result = Math.max(result, inner.nesting());
        return result + 1;
    }

    public ProgramBlock withPlace(int corner, Optional<MarkedPlace> place) {
        return corner == CORNER_A
                ? new ProgramBlock(this.kind, place, this.b, this.filter, this.number, this.check, this.body, this.otherwise)
                : new ProgramBlock(this.kind, this.a, place, this.filter, this.number, this.check, this.body, this.otherwise);
    }

    public ProgramBlock withFilter(ItemStack filter) {
        return new ProgramBlock(this.kind, this.a, this.b, filter, this.number, this.check, this.body, this.otherwise);
    }

    public ProgramBlock withNumber(int number) {
        return new ProgramBlock(this.kind, this.a, this.b, this.filter, number, this.check, this.body, this.otherwise);
    }

    public ProgramBlock withCheck(Check check) {
        return new ProgramBlock(this.kind, this.a, this.b, this.filter, this.number, check, this.body, this.otherwise);
    }

    /**
     * Setting a body the kind cannot hold, such as otherwise on an IF, is dropped by the
     * constructor.
     */
    public ProgramBlock withBody(int which, List<ProgramBlock> blocks) {
        return which == 0
                ? new ProgramBlock(this.kind, this.a, this.b, this.filter, this.number, this.check, blocks, this.otherwise)
                : new ProgramBlock(this.kind, this.a, this.b, this.filter, this.number, this.check, this.body, blocks);
    }
}
