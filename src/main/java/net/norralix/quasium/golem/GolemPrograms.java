package net.norralix.quasium.golem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A golem's binding to a program table: finding its table, adopting a new one and dropping
 * the others.
 */
public final class GolemPrograms {

    /* How often, in ticks, a golem without a remembered table searches the world for one. */
    private static final int SEARCH_TICKS = 20;

    private GolemPrograms() {
    }

    /** The position of the golem's program table, or null. */
    @Nullable
    public static BlockPos table(WorkerGolem golem) {
        ProgramTableBlockEntity program = program(golem);
        return program == null ? null : program.getBlockPos();
    }

    /** Whether this clay golem has its table in reach with a non-empty program on it. */
    public static boolean running(WorkerGolem golem) {
        return golem instanceof ClayGolemEntity
                && program(golem) instanceof ProgramTableBlockEntity program
                && !program.program().isEmpty();
    }

    /**
     * The table the golem's program runs on, if it is bound, loaded and in reach. The cursor
     * remembers the table; only when there is none remembered are the bound tables nearby
     * searched, at most once per {@value #SEARCH_TICKS} ticks, and the first found becomes the
     * golem's.
     */
    @Nullable
    static ProgramTableBlockEntity program(WorkerGolem golem) {
        ProgramCursor cursor = ProgramCursor.of(golem);
        // The remembered table counts only while loaded and still listing this golem.
        ProgramTableBlockEntity known = cursor.table == null ? null : boundAt(golem, cursor.table);
        if (known != null) {
            /* Out of reach means no work, but the table stays remembered. */
            return sees(golem, known.getBlockPos()) ? known : null;
        }
        long now = golem.level().getGameTime();
        // Searching is throttled through the cursor's next search time.
        if (now < cursor.searchAt) return null;
        cursor.searchAt = now + SEARCH_TICKS;
        for (BlockPos pos : bound(golem)) {
            ProgramTableBlockEntity found = boundAt(golem, pos);
            if (found == null) continue;
            // Here the remembered table is unloaded or no longer lists the golem; the other tables
            // found are unbound, not adopted.
            if (cursor.table != null) {
                unbind(golem, found); // the remembered table still counts; others are dropped
                continue;
            }
            cursor.restart(pos);
            return found;
        }
        return null;
    }

    /**
     * This table is the golem's now. A golem works one program, so every other table it was
     * bound to is dropped.
     */
    static void adopt(WorkerGolem golem, SmokeMarkBlockEntity table) {
        ProgramCursor cursor = ProgramCursor.of(golem);
        // Copied so the remembered table can be added to the list.
        List<BlockPos> old = new ArrayList<>(bound(golem));
        if (cursor.table != null) old.add(cursor.table);
        for (BlockPos pos : old) {
            // The newly adopted table itself is never unbound.
            ProgramTableBlockEntity other = pos.equals(table.getBlockPos()) ? null : boundAt(golem, pos);
            if (other != null) unbind(golem, other);
        }
        cursor.restart(table.getBlockPos());
    }

    /** Drops a binding from both sides and says so. */
    private static void unbind(WorkerGolem golem, SmokeMarkBlockEntity table) {
        table.forget(golem.getUUID());
        if (table instanceof ProgramTableBlockEntity program) program.running(golem.getUUID(), -1);
        golem.note("unbound", MarkBlocks.item(MarkType.PROGRAM).getDescriptionId(), table.getBlockPos());
    }

    private static boolean sees(WorkerGolem golem, BlockPos table) {
        int reach = GolemBindings.reach(MarkType.PROGRAM);
        // Cast before multiplying so the square is computed as a double; e.g. reach 32 allows a
        // squared distance of 1024.
        return table.distSqr(golem.blockPosition()) <= (double) reach * reach;
    }

    private static List<BlockPos> bound(WorkerGolem golem) {
        return SmokeMarks.near(golem.level(), golem.blockPosition(), GolemBindings.reach(MarkType.PROGRAM),
                MarkType.PROGRAM, golem.getUUID());
    }

    @Nullable
    private static ProgramTableBlockEntity boundAt(WorkerGolem golem, BlockPos pos) {
        Level level = golem.level();
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof ProgramTableBlockEntity program
                && program.golems().contains(golem.getUUID()) ? program : null;
    }
}
