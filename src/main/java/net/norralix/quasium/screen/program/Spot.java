package net.norralix.quasium.screen.program;

import java.util.ArrayList;
import java.util.List;

import net.norralix.quasium.golem.program.ProgramPath;

/**
 * A place a block can sit, with the point where its drop bar is drawn.
 */
public record Spot(ProgramPath path, int x, int y, boolean mouth) {
	public double distance(int localX, int localY) {
		return Math.hypot(localX - this.x, localY - this.y);
	}

	/**
	 * The same place in the program before {@code removed} was taken out: a spot at or after the removed index on the
	 * same level moves one step further.
	 */
	public ProgramPath beforeRemoving(ProgramPath removed) {
		// This is the index of the step at which the removed block sits.
		int depth = removed.steps().size() - 1;

		List<Integer> me = this.path.steps();

		// Spots shallower than the removed block are not shifted.
		if (me.size() <= depth) {
			return this.path;
		}

		// A spot under a different parent is not affected.
		if (!me.subList(0, depth).equals(removed.steps().subList(0, depth))) {
			return this.path;
		}

		// An earlier sibling slot is unaffected. For example, removing [2,1] shifts [2,3] to [2,4]
		// and [2,1,0] to [2,2,0], but leaves [2,0] as it is.
		if (me.get(depth) < removed.steps().get(depth)) {
			return this.path;
		}

		List<Integer> shifted = new ArrayList<>(me);
		shifted.set(depth, me.get(depth) + 1);
		return new ProgramPath(shifted);
	}
}
