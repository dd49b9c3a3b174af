/*
 * Holds the top-level block list as an immutable value; each edit returns a new Program in an
 * Optional, which is empty when the path leads nowhere. Path steps alternate a block index with a
 * body selector and end on an index, so [1, 0, 2] means the third block in the first body of the
 * second top-level block. Insert, remove and replace all go through edit and editList, which
 * rebuild only the lists along the path. Move chains at, remove and insert.
 */
package net.norralix.quasium.golem.program;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/** An immutable list of top-level program blocks, with path-based editing. */
public record Program(List<ProgramBlock> blocks) {
    public static final Program EMPTY = new Program(List.of());

    public static final Codec<Program> CODEC =
            ProgramBlock.CODEC.listOf().xmap(Program::new, Program::blocks);

    public static final StreamCodec<RegistryFriendlyByteBuf, Program> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * Copying into an unmodifiable list keeps callers' later changes to their list out of the
     * program; List.copyOf also rejects null elements.
     */
    public Program {
        blocks = List.copyOf(blocks);
    }

    public boolean isEmpty() {
        return this.blocks.isEmpty();
    }

    /** Blocks counted everywhere, nested ones included. */
    public int size() {
        // Each block counts itself plus everything nested, so [REPEAT with body [GO, BREAK], WAIT]
        // gives 3 + 1 = 4.
        return this.blocks.stream().mapToInt(ProgramBlock::size).sum();
    }

    /** How many loops deep the deepest part goes. */
    public int nesting() {
        return this.blocks.stream().mapToInt(ProgramBlock::nesting).max().orElse(0);
    }

    /** The block a path leads to, or null when nothing is there. */
    public @Nullable ProgramBlock at(ProgramPath path) {
        if (!path.valid()) return null;
        List<ProgramBlock> list = this.blocks;
        // For [1, 0, 2]: take blocks[1], descend into its body 0, then at i = 2, the last step,
        // return element 2 of that body.
        for (int i = 0; ; i += 2) {
            int index = path.steps().get(i);
            if (index >= list.size()) return null;
            ProgramBlock block = list.get(index);
            if (i == path.steps().size() - 1) return block;
            int which = path.steps().get(i + 1);
            // A selector beyond the kind's body count yields null, so selector 1 on a REPEAT is
            // refused rather than reaching its always empty otherwise list.
            if (which >= block.kind().bodies()) return null;
            list = block.bodyOf(which);
        }
    }

    public Optional<Program> insert(ProgramPath spot, ProgramBlock block) {
        return this.edit(spot, list -> {
            // Anywhere up to one past the end.
            if (spot.index() > list.size()) return null;
            List<ProgramBlock> grown = new ArrayList<>(list);
            grown.add(spot.index(), block);
            return grown;
        });
    }

    public Optional<Program> remove(ProgramPath path) {
        return this.edit(path, list -> {
            if (path.index() >= list.size()) return null;
            List<ProgramBlock> shrunk = new ArrayList<>(list);
            shrunk.remove(path.index());
            return shrunk;
        });
    }

    public Optional<Program> replace(ProgramPath path, UnaryOperator<ProgramBlock> change) {
        return this.edit(path, list -> {
            if (path.index() >= list.size()) return null;
            List<ProgramBlock> changed = new ArrayList<>(list);
            changed.set(path.index(), change.apply(list.get(path.index())));
            return changed;
        });
    }

    /** Moves a block to another spot, refusing to move a block into itself. */
    public Optional<Program> move(ProgramPath from, ProgramPath to) {
        ProgramBlock block = this.at(from);
        // Refusing a target inside the moved block stops a block from being dropped into its own
        // body; afterRemoving gives a landing path that is valid for the program after the
        // removal, because the insert runs on that result.
        if (block == null || !to.valid() || to.inside(from)) return Optional.empty();
        ProgramPath landing = to.afterRemoving(from);
        return this.remove(from).flatMap(p -> p.insert(landing, block));
    }

    /** Every path the block list points at, parents before what is inside them. */
    public List<ProgramPath> paths() {
        List<ProgramPath> paths = new ArrayList<>();
        collect(this.blocks, List.of(), paths);
        return paths;
    }

    /**
     * Depth-first pre-order: each block's path is added before the paths of its bodies, and body 0
     * comes before body 1.
     */
    private static void collect(List<ProgramBlock> list, List<Integer> prefix, List<ProgramPath> out) {
        for (int index = 0; index < list.size(); index++) {
            List<Integer> steps = new ArrayList<>(prefix);
            steps.add(index);
            out.add(new ProgramPath(steps));

            ProgramBlock block = list.get(index);
            for (int which = 0; which < block.kind().bodies(); which++) {
                List<Integer> inside = new ArrayList<>(steps);
                inside.add(which);
                collect(block.bodyOf(which), inside, out);
            }
        }
    }

    private Optional<Program> edit(ProgramPath path, UnaryOperator<List<ProgramBlock>> operation) {
        if (!path.valid()) return Optional.empty();
        List<ProgramBlock> changed = editList(this.blocks, path.steps(), 0, operation);
        return Optional.ofNullable(changed).map(Program::new);
    }

    /** Rebuilds the list a path points into, or returns null when the path leads nowhere. */
    private static @Nullable List<ProgramBlock> editList(List<ProgramBlock> list, List<Integer> steps, int i,
                                                         UnaryOperator<List<ProgramBlock>> operation) {
        // The last step is the index inside the list, so the operation receives the whole
        // containing list and reads the index from the path itself.
        if (i == steps.size() - 1) return operation.apply(list);

        int index = steps.get(i);
        int which = steps.get(i + 1);
        // A null here propagates up through every level, and edit turns it into an empty Optional.
        if (index >= list.size() || which >= list.get(index).kind().bodies()) return null;

        ProgramBlock block = list.get(index);
        List<ProgramBlock> changed = editList(block.bodyOf(which), steps, i + 2, operation);
        if (changed == null) return null;

        // Only the lists on the path are copied; sibling blocks are shared unchanged.
        List<ProgramBlock> copy = new ArrayList<>(list);
        copy.set(index, block.withBody(which, changed));
        return copy;
    }
}
