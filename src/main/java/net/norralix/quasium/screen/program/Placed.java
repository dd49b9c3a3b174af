package net.norralix.quasium.screen.program;

import java.util.List;

import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramPath;

import org.jetbrains.annotations.Nullable;

/**
 * A block as laid out - every part's position plus the attach plate the renderer and the drop-target test share, so
 * what is highlighted while dragging is exactly what the drop will do.
 *
 * <p>Local coordinates, before the scroll offset is applied.
 */
public record Placed(ProgramPath path, ProgramBlock block, int x, int y, int width, int height, List<Part> parts, List<Mouth> mouths) {
	/** A body mouth, in the same local rows as the block's y, not relative to it. */
	public record Mouth(int top, int bottom) {
	}

	/** The left edge always counts; elsewhere anywhere but inside a mouth is a catch. */
	public boolean onPlate(int localX, int localY) {
		if (localX < this.x || localY < this.y || localY >= this.y + this.height) {
			return false;
		}

		// The 8-pixel left strip counts before the right-edge and mouth tests, so it catches even
		// on rows inside a mouth.
		if (localX < this.x + 8) {
			return true;
		}

		if (localX >= this.x + this.width) {
			return false;
		}

		// Mouth bounds are half-open and compared in the same coordinates as localY.
		for (Mouth mouth : this.mouths) {
			if (localY >= mouth.top && localY < mouth.bottom) {
				return false;
			}
		}

		return true;
	}

	/** Topmost clickable part under a point. */
	public @Nullable Part partAt(int localX, int localY) {
		// The walk goes backwards, so a later part, which is drawn over earlier ones, wins the
		// hit.
		for (int index = this.parts.size() - 1; index >= 0; index--) {
			Part part = this.parts.get(index);

			if (part.kind().clickable() && part.contains(localX, localY)) {
				return part;
			}
		}

		return null;
	}
}
