package net.norralix.quasium.golem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The bookkeeping of reading the program: where the cursor stands, how far an area sweep has come, and when the flow rests.
 *
 * <p>Tasks are handed out in program order. Each one works at the golem's own spot, at a marked place, or at the next block of the area being swept.</p>
 */
final class ProgramFlow {

	/**
	 * Rest after a failure or skip, in game ticks: 40 ticks is two seconds at 20 ticks per second.
	 */
	private static final int FAIL_TICKS = 40;
	/**
	 * Rest after a pass that handed out no work: 100 ticks, five seconds.
	 */
	private static final int IDLE_TICKS = 100;

	private record Target(BlockPos pos, Direction face, boolean inArea) {}

	private final ClayGolemEntity golem;
	private final ProgramAreas areas = new ProgramAreas();

	private ProgramTableBlockEntity table;
	private Program program = Program.EMPTY;
	private ProgramCursor cursor;
	private boolean lapBusy;
	private boolean rested;
	private long restUntil;
	private int done;
	/**
	 * Area blocks still allowed to be scanned this tick; the sweep and the loop in next both stop
	 * at zero.
	 */
	private int scanLeft;

	ProgramFlow(final ClayGolemEntity golem) {
		this.golem = golem;
	}

	boolean awake() {
		return this.golem.level().getGameTime() >= this.restUntil;
	}

	/** Clears the rest flag, answering whether the flow had rested since the last call. */
	boolean wake() {
		final var was = this.rested;
		this.rested = false;
		return was;
	}

	/** Finds the next task, spending at most the configured logic and area scan budgets in one tick. */
	@Nullable
	ProgramTask next(final ProgramTableBlockEntity table) {
		this.follow(table);
		final var budget = Config.PROGRAM_LOGIC_PER_TICK.getAsInt();
		this.scanLeft = Config.PROGRAM_AREA_SCAN_PER_TICK.getAsInt();
		// The loop ends when the logic budget is spent, the scan budget is used up, or a rest has
		// started during this call.
		for (var spent = 0; spent < budget && this.scanLeft > 0 && this.awake(); spent++) {
			final var body = this.cursor.list(this.program);
			final var now = this.cursor.path().index();
			// An index past the end means the current body is finished; closeBody decides whether
			// to loop, leave or start a new lap.
			if (now >= body.size()) {
				this.closeBody();
				continue;
			}

			// Reports the golem's current position in the program to the table at every step.
			table.running(this.golem.getUUID(), preorder(this.program, this.cursor.path()));

			final var task = this.visit(body.get(now));
			if (task != null) {
				this.busy();
				return task;
			}

		}

		return null;
	}

	// Restarts the cursor when the table's program was edited or no longer fits the cursor's path.
	private void follow(final ProgramTableBlockEntity table) {
		this.table = table;
		this.program = table.program();
		this.cursor = ProgramCursor.of(this.golem);
		// A negative count marks a cursor that has never followed a table; it adopts the count
		// without restarting.
		if (this.cursor.edits != table.edits()) {
			if (this.cursor.edits >= 0) this.cursor.restart(table.getBlockPos());
			this.cursor.edits = table.edits();
		}

		// Also restarts when the stored path no longer points into the program.
		if (!this.cursor.fits(this.program)) this.cursor.restart(table.getBlockPos());
	}

	@Nullable
	private ProgramTask visit(final ProgramBlock block) {
		if (block.kind().bodies() == 0) return block.kind() == BlockKind.WAIT_SIGNAL ? this.listen(block) : this.act(block);
		switch (block.kind()) {
			case FOR_EACH -> this.enterArea(block);
			case REPEAT, FOREVER -> this.cursor.enter(0, new ProgramCursor.Frame());
			default -> this.branch(block);
		}

		return null;
	}

	@Nullable
	private ProgramTask act(final ProgramBlock block) {
		final var where = block.usesA() ? this.target(block) : this.here();
		if (where == null) {
			this.cursor.next();
			return null;
		}

		// Only the first block of an area body sweeps ahead over the area; later blocks in the
		// body work the area block the sweep stopped on.
		if (where.inArea() && this.opensAreaBody()) return this.sweep(block);
		final var task = new ProgramTask(block, where.pos(), where.face(), where.inArea());
		return this.outcome(task, this.tried(task));
	}

	/** True when the cursor stands at the first block of the innermost area body. */
	private boolean opensAreaBody() {
		return this.cursor.path().index() == 0 && this.areaDepth() == this.cursor.depth();
	}

	/** Walks the area, spending the scan budget, and answers with the next block worth working on. */
	@Nullable
	private ProgramTask sweep(final ProgramBlock action) {
		final var depth = this.cursor.depth();
		final var area = this.program.at(this.cursor.bracket(depth));
		final var frame = this.cursor.frame(depth);
		final var poses = this.areas.order(area, frame.origin);
		final var face = area.a().orElseThrow().face();
		while (this.scanLeft > 0) {
			// The sweep has run past the last block, so the area ends here.
			if (frame.count >= poses.size()) {
				this.closeArea(frame);
				return null;
			}

			final var task = new ProgramTask(action, poses.get(frame.count), face, true);
			final var result = this.tried(task);
			// SKIP and MISSED move the sweep to the next block; every other result ends the scan
			// with this block.
			if (result != ProgramHands.Result.SKIP && result != ProgramHands.Result.MISSED) return this.outcome(task, result);
			if (result == ProgramHands.Result.MISSED) this.missed(task);
			frame.count++;
			this.scanLeft--;
		}

		// Scan budget spent; the sweep resumes from frame.count on a later tick.
		return null;
	}

	// Checks the task against the world; a place in an unloaded chunk fails.
	private ProgramHands.Result tried(final ProgramTask task) {
		if (this.golem.level().isLoaded(task.place())) return ProgramHands.use(this.golem, task, true);
		this.golem.note("program_unreachable", task.place());
		return ProgramHands.Result.FAIL;
	}

	/** Hands out the task when it can be done; any other result is recorded and the cursor moves on. */
	@Nullable
	private ProgramTask outcome(final ProgramTask task, final ProgramHands.Result result) {
		if (result == ProgramHands.Result.DONE) return task;
		this.finished(task, result);
		return null;
	}

	/** An unpowered target becomes a waiting task; a powered or missing one is passed over. */
	@Nullable
	private ProgramTask listen(final ProgramBlock block) {
		final var where = this.target(block);
		// A powered or unreachable target needs no waiting and is passed.
		if (where == null || ProgramChecks.powered(this.golem.level(), where.pos())) this.cursor.next();
		else return new ProgramTask(block, where.pos(), where.face(), where.inArea());
		return null;
	}

	/** Enters the body of a true check, the else body of a false IF_ELSE, and otherwise moves past the block. */
	private void branch(final ProgramBlock block) {
		final var where = this.checked(block);
		if (where == null) this.cursor.next();
		else if (this.holds(block, where)) this.cursor.enter(0, new ProgramCursor.Frame());
		else if (block.kind() == BlockKind.IF_ELSE) this.cursor.enter(1, new ProgramCursor.Frame());
		else this.cursor.next();
	}

	/** Where a check looks, or {@code null} when its marked place is out of reach. */
	@Nullable
	private Target checked(final ProgramBlock block) {
		return block.check().usesA() ? this.target(block) : this.here();
	}

	private boolean holds(final ProgramBlock block, final Target where) {
		return ProgramChecks.holds(this.golem, block.check(), where.pos(), where.face(), block.filter());
	}

	private void enterArea(final ProgramBlock block) {
		// A mark the table cannot reach counts as absent, so the block is passed without a note.
		final var from = block.a().filter(this.table::reaches).orElse(null);
		final var to = block.b().filter(this.table::reaches).orElse(null);
		if (from == null || to == null) this.cursor.next();
		else if (block.body().isEmpty()) this.skip("program_area_empty");
		else if (!ZoneBox.fits(from.where().pos(), to.where().pos())) this.skip("program_area_big", 32, 16, 32);
		else if (!this.loaded(block)) this.skip("program_unreachable", from.where().pos());
		else this.cursor.enter(0, new ProgramCursor.Frame(0, this.golem.blockPosition()));
	}

	// Whether the whole area lies in loaded chunks.
	private boolean loaded(final ProgramBlock area) {
		final var box = BoundingBox.fromCorners(area.a().orElseThrow().where().pos(), area.b().orElseThrow().where().pos());
		return ZoneBox.loaded(this.golem.level(), box);
	}

	private void closeBody() {
		final var depth = this.cursor.depth();
		// Depth 0 means the top-level list is done, which ends a lap.
		if (depth == 0) {
			this.lap();
			return;
		}

		final var bracket = this.program.at(this.cursor.bracket(depth));
		final var frame = this.cursor.frame(depth);
		switch (bracket.kind()) {
			case FOR_EACH -> this.nextAreaBlock(bracket, frame);
			case REPEAT -> {
				this.settle();
				// Counted after each pass. With number 3, count reaches 1 and 2 and loops, then
				// reaches 3 and leaves. A number of 0 or 1 still runs the body once.
				if (++frame.count < bracket.number()) this.cursor.loop();
				else this.cursor.leave();
			}
			case FOREVER -> {
				this.pass(frame);
				this.cursor.loop();
			}
			case WHILE -> {
				this.pass(frame);
				final var where = this.checked(bracket);
				// The condition is checked again after each pass. An unreachable target ends the
				// loop.
				if (where == null || !this.holds(bracket, where)) this.cursor.leave();
				else this.cursor.loop();
			}
			default -> this.cursor.leave();
		}
	}

	private void nextAreaBlock(final ProgramBlock area, final ProgramCursor.Frame frame) {
		// Each new area block checks again that the whole area is loaded. If it is not, the sweep
		// is abandoned and the flow rests.
		if (++frame.count >= this.areas.order(area, frame.origin).size()) this.closeArea(frame);
		else if (this.loaded(area)) this.cursor.loop();
		else {
			this.golem.note("program_unreachable", area.a().orElseThrow().where().pos());
			this.busy();
			this.rest(FAIL_TICKS);
			this.cursor.leave();
		}
	}

	// Reports a missing tool once per area, and only when nothing in it was worked.
	private void closeArea(final ProgramCursor.Frame frame) {
		// Skipped when any block was worked, so a partly worked area does not ask for a tool.
		if (frame.missed != null && !frame.worked) this.golem.note("program_no_tool", frame.missed);
		this.cursor.leave();
	}

	private void lap() {
		this.settle();
		// A lap that handed out no task rests before starting over from the top.
		if (!this.lapBusy) this.rest(IDLE_TICKS);
		this.lapBusy = false;
		this.cursor.top();
	}

	/** An idle pass of WHILE or FOREVER rests the flow. */
	private void pass(final ProgramCursor.Frame frame) {
		this.settle();
		if (!frame.busy) this.rest(IDLE_TICKS);
		frame.busy = false;
	}

	/** Feeds a finished task back to the flow: misses are recorded for their area, failures and stops rest the flow, stops leave the area. */
	void finished(final ProgramTask task, final ProgramHands.Result result) {
		if (result == ProgramHands.Result.MISSED) this.missed(task);
		if (result == ProgramHands.Result.FAIL || result == ProgramHands.Result.STOP) {
			this.busy();
			this.rest(FAIL_TICKS);
		}

		// STOP leaves the innermost area sweep instead of advancing. Outside any area it just
		// advances.
		if (result != ProgramHands.Result.STOP || !this.leaveArea()) this.cursor.next();
	}

	/** Credits a finished action to the pass and to the area sweep, when working inside one. */
	void worked(final ProgramTask task) {
		this.done++;
		// Only tasks that came from the sweep mark their area as worked.
		final var area = task.inArea() ? this.areaFrame() : null;
		if (area != null) area.worked = true;
	}

	private void missed(final ProgramTask task) {
		final var area = this.areaFrame();
		// Later misses overwrite earlier ones, so the note names the last missed block.
		if (area != null) area.missed = this.golem.level().getBlockState(task.place()).getBlock().getDescriptionId();
	}

	/** Leaves the innermost area sweep, answering whether there was one. */
	private boolean leaveArea() {
		final var depth = this.areaDepth();
		if (depth == 0) return false;
		this.cursor.leave(depth);
		return true;
	}

	@Nullable
	private ProgramCursor.Frame areaFrame() {
		final var depth = this.areaDepth();
		return depth == 0 ? null : this.cursor.frame(depth);
	}

	/** Depth of the innermost FOR_EACH on the cursor, or 0 outside any. */
	private int areaDepth() {
		// Searches from the innermost frame outward.
		for (var depth = this.cursor.depth(); depth > 0; depth--) {
			if (this.program.at(this.cursor.bracket(depth)).kind() == BlockKind.FOR_EACH) return depth;
		}

		return 0;
	}

	/** Where an action works: its own marked place, or the next block of the area sweep; {@code null} when neither is available. */
	@Nullable
	private Target target(final ProgramBlock block) {
		final var mark = block.a().orElse(null);
		// A block's own mark always wins, even inside an area. An unreachable mark gives null
		// rather than falling back to the area.
		if (mark != null) return this.table.reaches(mark) ? new Target(mark.where().pos(), mark.face(), false) : null;
		final var depth = this.areaDepth();
		if (depth == 0) return null;
		final var area = this.program.at(this.cursor.bracket(depth));
		final var frame = this.cursor.frame(depth);
		final var poses = this.areas.order(area, frame.origin);
		return frame.count >= poses.size()
			? null
			: new Target(poses.get(frame.count), area.a().orElseThrow().face(), true);
	}

	/** The golem's own block, looked at from above. */
	private Target here() {
		return new Target(this.golem.blockPosition(), Direction.UP, false);
	}

	/** Reports the event, rests the flow and moves past the block. */
	private void skip(final String event, final Object... args) {
		this.golem.note(event, args);
		this.busy();
		this.rest(FAIL_TICKS);
		this.cursor.next();
	}

	// Marks the lap and every open body as busy, so none of them rests as idle.
	private void busy() {
		this.lapBusy = true;
		// Every open frame is marked, not only the innermost, so no enclosing loop rests as idle
		// either.
		for (final var frame : this.cursor.frames()) frame.busy = true;
	}

	private void rest(final int ticks) {
		this.restUntil = this.golem.level().getGameTime() + ticks;
		this.rested = true;
	}

	/** Closes the work boundary; the harvest trip ends only when something was worked since the last boundary. */
	void settle() {
		if (this.done > 0) this.golem.endHarvestTrip();
		this.done = 0;
	}

	/** Position of the block at {@code path} in a depth-first walk over the whole program. */
	static int preorder(final Program program, final ProgramPath path) {
		List<ProgramBlock> list = program.blocks();
		final var steps = path.steps();
		var index = 0;
		var at = 0;
		while (true) {
			final int position = steps.get(at);
			// Steps alternate block index and body number. For steps [2, 1, 0], with the first two
			// blocks of sizes 1 and 3 and a first body of total size 2, the index is 1 + 3, plus 1
			// for the bracket, plus 2, which gives 7.
			for (var before = 0; before < position; before++) index += list.get(before).size();
			if (at == steps.size() - 1) return index;
			final var bracket = list.get(position);
			final int body = steps.get(at + 1);
			// Counts the bracket block itself before its bodies.
			index++;
			// The second body follows the whole first body.
			if (body == 1) {
				for (final var inner : bracket.body()) index += inner.size();
			}

			list = bracket.bodyOf(body);
			at += 2;
		}
	}

}
