package net.norralix.quasium.golem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Runs the golem's program, one task at a time.
 *
 * <p>Which task is next is {@link ProgramFlow}'s to decide, and the work itself is {@link ProgramHands}'. GO walks to its place and waits there,
 * WAIT counts down in place, a signal listener stands still and watches its target, and everything else walks to its block and works it.</p>
 */
final class ProgramGoal extends Goal {

	private static final double STAND_REACH = 1.5;
	private static final double WORK_REACH = 2.8;

	private static final int GIVE_UP_TICKS = 600;
	private static final int SWING_TICKS = 12;

	private final ClayGolemEntity golem;
	private final ClayTrek trek;
	private final ProgramFlow flow;

	@Nullable
	private ProgramTask task;
	// The table the running flow belongs to.
	@Nullable
	private BlockPos source;
	private int walked;
	private int stay;
	private int pause;

	ProgramGoal(final ClayGolemEntity golem) {
		this.golem = golem;
		this.trek = new ClayTrek(golem);
		this.flow = new ProgramFlow(golem);
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		return this.flow.awake() && GolemPrograms.running(this.golem) && this.golem.mayWork();
	}

	@Override
	public boolean canContinueToUse() {
		return this.flow.awake() && this.golem.mood().canWork() && GolemPrograms.running(this.golem);
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		// Pause, stay and the signal check count single ticks, so the goal must tick every game
		// tick.
		return true;
	}

	@Override
	public void start() {
		this.task = null;
		this.pause = 0;
		// Waking from a rest is silent; any other start announces itself.
		if (!this.flow.wake()) this.golem.note("program_start", GolemPrograms.table(this.golem));
	}

	@Override
	public void stop() {
		this.task = null;
		this.golem.getNavigation().stop();
		this.flow.settle();
		// Clears the golem's running marker on the table.
		if (this.source != null && this.golem.level().isLoaded(this.source) && this.golem.level().getBlockEntity(this.source) instanceof ProgramTableBlockEntity table) table.running(this.golem.getUUID(), -1);
	}

	@Override
	public void tick() {
		// The pause after a swing holds back both the flow and any new task.
		if (this.pause > 0) {
			this.pause--;
			return;
		}

		final var table = GolemPrograms.program(this.golem);
		if (table == null) return;
		if (this.task == null) {
			this.source = table.getBlockPos();
			final var next = this.flow.next(table);
			if (next != null) this.begin(next);
		} else if (!table.getBlockPos().equals(this.source) || table.edits() != ProgramCursor.of(this.golem).edits) {
			this.task = null;
			this.golem.getNavigation().stop();
		} else if (this.task.type() == BlockKind.WAIT_SIGNAL) {
			this.listen();
		} else if (this.stay > 0) {
			this.stay--;
		} else if (this.stay == 0) {
			this.finish(ProgramHands.Result.DONE);
		} else {
			this.walk();
		}
	}

	private void begin(final ProgramTask next) {
		this.task = next;
		this.walked = 0;
		// -1 marks a walking task. WAIT replaces it with its wait time and never walks.
		this.stay = -1;
		switch (next.type()) {
			case WAIT -> this.stay = seconds(next);
			case WAIT_SIGNAL -> this.golem.getNavigation().stop();
			default -> this.trek.to(next.spot());
		}
	}

	/** Stands still, looking at the target, and checks its power every configured number of ticks. */
	private void listen() {
		this.golem.getLookControl().setLookAt(this.task.spot());
		// With a check interval of 10, power is read only on ticks 0, 10, 20 and so on of the
		// golem's age.
		if (this.golem.tickCount % Config.PROGRAM_SIGNAL_CHECK_TICKS.getAsInt() != 0) return;
		if (ProgramChecks.powered(this.golem.level(), this.task.place())) this.finish(ProgramHands.Result.DONE);
	}

	private void walk() {
		this.golem.getLookControl().setLookAt(this.task.spot());
		if (this.trek.arrived(this.task.type() == BlockKind.GO ? STAND_REACH : WORK_REACH)) {
			this.arrive();
		} else if (++this.walked >= this.golem.paced(GIVE_UP_TICKS)) {
			this.golem.note("program_unreachable", this.task.place());
			this.finish(ProgramHands.Result.FAIL);
		} else {
			this.trek.stuck();
		}
	}

	private void arrive() {
		this.golem.getNavigation().stop();
		if (this.task.type() == BlockKind.GO) {
			// GO only starts its wait on arrival; the task finishes as DONE when stay reaches 0.
			this.stay = seconds(this.task);
			return;
		}

		final var result = ProgramHands.use(this.golem, this.task, false);
		if (result == ProgramHands.Result.DONE) {
			this.golem.swing(InteractionHand.MAIN_HAND);
			this.pause = this.golem.paced(SWING_TICKS);
			this.flow.worked(this.task);
		}

		// Any result, not only DONE, goes back to the flow, which decides whether to rest or
		// advance.
		this.finish(result);
	}

	private void finish(final ProgramHands.Result result) {
		final var ended = this.task;
		this.task = null;
		this.flow.finished(ended, result);
	}

	// The block's number of seconds, in ticks.
	private static int seconds(final ProgramTask task) {
		// Twenty ticks per second, so 5 seconds become 100 ticks.
		return task.block().number() * 20;
	}

}
