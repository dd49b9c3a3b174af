/*
 * Sends a golem that has no coal to fetch charcoal. It checks the stores under each of its fill
 * marks and heads for the first one holding any charcoal item. On arrival it pulls charcoal from
 * that store until the golem's coal room is full, then notes how much it took and ends the job.
 */
package net.norralix.quasium.golem;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.items.IItemHandler;
import net.norralix.quasium.item.CharcoalItem;

import org.jetbrains.annotations.Nullable;

final class FetchCoalGoal extends GolemErrandGoal {
	FetchCoalGoal(CalloudGolemEntity golem) {
		super(golem, 60, "fetch");
	}

	@Override
	protected boolean wanted() {
		return !this.golem.hasCoal();
	}

	@Override
	protected @Nullable BlockPos find() {
		var marks = golem.marks(MarkType.FILL);
		if (marks.isEmpty()) golem.waitFor("no_coal_mark"); // no fill mark to fetch from
		for (var mark : marks) {
			for (var store : SmokeMarks.stores(golem.level(), mark)) {
				if (holdsCoal(store(store))) return store;
			}
		}
		return null;
	}

	@Override
	protected void arrive(BlockPos target) {
		var store = store(target);
		if (store == null) return;
		var before = golem.coalCount();
		// Each extraction asks only for the room left, and the loop stops once the room reaches
		// zero. With 5 free and a slot of 12, it takes 5 and leaves 7 behind.
		for (var i = 0; i < store.getSlots() && this.golem.coalRoom() > 0; i++) {
			if (store.getStackInSlot(i).getItem() instanceof CharcoalItem) {
				golem.addCoal(store.extractItem(i, golem.coalRoom(), false));
			}
		}
		// The count is compared rather than trusting find(), since the store may have been emptied
		// in the meantime.
		if (this.golem.coalCount() <= before) return; // nothing taken
		golem.note("fetched", this.golem.coalCount() - before, target);
		golem.jobDone();
	}

	private static boolean holdsCoal(@Nullable IItemHandler store) {
		if (store == null) return false;
		for (var i = 0; i < store.getSlots(); i++)
			if (store.getStackInSlot(i).getItem() instanceof CharcoalItem) return true;
		return false;
	}
}
