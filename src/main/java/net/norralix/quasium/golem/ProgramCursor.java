package net.norralix.quasium.golem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramPath;

import org.jetbrains.annotations.Nullable;

/**
 * A golem's saved place in one table's program: which step it stands by and the loops it has
 * entered. The cursor persists as is, so a reload resumes rather than rewinds; a cursor with no
 * table has nothing worth saving.
 */
final class ProgramCursor {

    /** One open loop: its count, and the position it started from. */
    static final class Frame {
        static final Codec<Frame> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("count").forGetter(f -> f.count),
                BlockPos.CODEC.optionalFieldOf("origin", BlockPos.ZERO).forGetter(f -> f.origin)
        ).apply(i, Frame::new));

        /** The loop's count. */
        int count;

        /** The position this loop started from. */
        final BlockPos origin;

        /** Set while this iteration's work is unfinished. */
        boolean busy;

        /** Whether this iteration did any work. */
        boolean worked;

        /** A reason noted this iteration, or none. */
        @Nullable
        String missed;

        Frame(int count, BlockPos origin) {
            this.count = count;
            this.origin = origin.immutable();
        }

        Frame() {
            this(0, BlockPos.ZERO);
        }
    }

    private static final ProgramPath START = ProgramPath.top(0);

    /**
     * edits and searchAt are not saved and come back as -1 and 0.
     */
    static final Codec<ProgramCursor> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("table").forGetter(c -> c.table),
            ProgramPath.CODEC.optionalFieldOf("path", START).forGetter(c -> c.path),
            Frame.CODEC.listOf().optionalFieldOf("frames", List.of()).forGetter(c -> c.frames)
    ).apply(i, ProgramCursor::new));

    /** The table being followed, or none. */
    @Nullable
    BlockPos table;

    /** The table's edit count as last read. */
    int edits = -1;

    /** Game time kept for pacing table searches. */
    long searchAt;

    private ProgramPath path = START;
    private final List<Frame> frames = new ArrayList<>();

    ProgramCursor() {
    }

    private ProgramCursor(
            BlockPos table,
            ProgramPath path,
            List<Frame> frames
    ) {
        this.table = table;
        this.path = path;
        this.frames.addAll(frames);
    }

    static ProgramCursor of(WorkerGolem golem) {
        // Always returns a cursor; a golem without one gets the attachment's default.
        return golem.getData(SmokeMarks.PROGRAM_CURSOR);
    }

    /** True once a table has been chosen. */
    boolean worthSaving() {
        return table != null;
    }

    void restart(BlockPos dock) {
        table = dock.immutable();
        top();
    }

    /** Drops back to the first step, leaving the chosen table alone. */
    void top() {
        path = START;
        frames.clear();
    }

    ProgramPath path() {
        return path;
    }

    int depth() {
        return frames.size();
    }

    List<Frame> frames() {
        return frames;
    }

    /** This depth's frame, 1-based. */
    Frame frame(int depth) {
        // Depth 0 is out of range and throws.
        return frames.get(depth - 1);
    }

    /** The path of the loop block {@code depth} levels in. */
    ProgramPath bracket(int depth) {
        // Paths run index, body, index, ... and end in an index. Depth 1 keeps [i0] and depth 2
        // keeps [i0, b0, i1].
        int end = depth * 2 - 1;
        return new ProgramPath(path.steps().subList(0, end));
    }

    /** Whether the saved path still fits the given program's shape. */
    boolean fits(Program program) {
        // Every loop the path stands inside needs exactly one open frame.
        if (!path.valid() || frames.size() != path.enclosing()) return false;
        List<ProgramBlock> list = list(program);
        // index may equal the list's size: the cursor stands just past the last step.
        return list != null && path.index() <= list.size();
    }

    /** The statement list the cursor stands in, or null when the shape no longer holds. */
    @Nullable
    List<ProgramBlock> list(Program program) {
        List<Integer> steps = path.steps();
        List<ProgramBlock> list = program.blocks();
        for (int at = 0; at < steps.size() - 1; at += 2) {
            int index = steps.get(at), body = steps.get(at + 1);
            // An index past the list, or a body the block does not have, means the program changed
            // under the cursor.
            if (index >= list.size() || body >= list.get(index).kind().bodies()) return null;
            list = list.get(index).bodyOf(body);
        }
        return list;
    }

    void next() {
        path = after(path);
    }

    /** Steps into the given body of the block here and opens its frame. */
    void enter(int body, Frame frame) {
        path = path.child(body, 0);
        frames.add(frame);
    }

    /** Starts the innermost loop's body over. */
    void loop() {
        // Always restarts body 0 of the loop block.
        path = bracket(depth()).child(0, 0);
    }

    /** Steps past the innermost loop's block and closes its frame. */
    void leave() {
        leave(depth());
    }

    /** Steps past the loop at this depth, closing it and every loop inside it. */
    void leave(int fromDepth) {
        path = after(bracket(fromDepth));
        // Closing depth 2 of 3 drops frames 2 and 3, keeping frame 1.
        frames.subList(fromDepth - 1, frames.size()).clear();
    }

    private static ProgramPath after(ProgramPath at) {
        List<Integer> steps = new ArrayList<>(at.steps());
        // Only the last index moves on: [2, 0, 4] becomes [2, 0, 5].
        steps.set(steps.size() - 1, at.index() + 1);
        return new ProgramPath(steps);
    }
}
