package net.norralix.quasium.screen.program;

import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramPath;

import org.jetbrains.annotations.Nullable;

/**
 * The program column plus the geometry of laying it out: hit tests, insertion spots, and where a block under the
 * cursor sits on screen.
 */
public final class ProgramPane {
	public static final int LEFT = 174;
	public static final int TOP = 17;
	public static final int WIDTH = 239;
	public static final int HEIGHT = 191;

	/**
	 * Content height added below the last block, so the column can scroll 16 pixels past it.
	 */
	private static final int TAIL = 16;

	private static final int RUNNING = 0xFFFFD84A;

	private static final Component EMPTY = Component.translatable("quasium.program.ui.empty");

	/** Topmost block plus the part under the cursor, when that part accepts a click. */
	public record Hit(Placed placed, @Nullable Part part) {
	}

	/** Where a dragged block would be inserted, and whether it may go there. */
	public record Target(Spot spot, boolean valid) {
	}

	private final ScrollBox box = new ScrollBox(LEFT, TOP, WIDTH, HEIGHT);

	private final Font font;

	private BlockLayout.Result layout;
	private @Nullable Program laidOut;
	private @Nullable ProgramPath lifted;

	public ProgramPane(Font font) {
		this.font = font;
		// Starting from the empty program's layout lets render and hit work before the first
		// update. laidOut stays null, so that first update always lays out.
		this.layout = BlockLayout.program(Program.EMPTY, this.font);
	}

	public void place(int canvasLeft, int canvasTop) {
		box.place(canvasLeft, canvasTop);
	}

	/**
	 * Re-lay out when the program - or the lifted block - changes; the reference check makes calling this every frame
	 * cheap.
	 */
	public void update(Program program, @Nullable ProgramPath without) {
		// Programs are compared by reference. A new but equal Program still triggers a re-layout,
		// while the same instance passed again counts as unchanged.
		if (program == this.laidOut && Objects.equals(without, this.lifted)) {
			return;
		}

		this.laidOut = program;
		this.lifted = without;

		// The lifted block is taken out, so the column closes up while it is dragged. If the
		// removal yields nothing, the whole program is shown.
		Program shown = without == null ? program : program.remove(without).orElse(program);

		this.layout = BlockLayout.program(shown, this.font);
		// content re-clamps the scroll, so a program that shrinks cannot leave the view scrolled
		// past its end.
		box.content(this.layout.height() + TAIL);
	}

	public boolean contains(double mouseX, double mouseY) {
		return box.contains(mouseX, mouseY);
	}

	public void scrollBy(double rows) {
		box.scrollBy(rows);
	}

	/** Scrolls when the cursor is within {@code zone} of the column's top or bottom edge. */
	public void scrollNearEdge(double mouseX, double mouseY, int zone, int rows) {
		if (!box.inColumn(mouseX)) {
			return;
		}

		// With the else-if, a zone larger than half the column makes the top edge win.
		if (mouseY < box.screenTop() + zone) {
			box.scrollBy(-rows);
		} else if (mouseY > box.screenBottom() - zone) {
			box.scrollBy(rows);
		}
	}

	public int screenX(Placed placed) {
		return box.originX() + placed.x();
	}

	public int screenY(Placed placed) {
		return box.originY() + placed.y();
	}

	public @Nullable Placed find(ProgramPath path) {
		for (Placed placed : this.layout.placed()) {
			if (placed.path().equals(path)) {
				return placed;
			}
		}

		return null;
	}

	public @Nullable Hit hit(double mouseX, double mouseY) {
		if (!box.contains(mouseX, mouseY)) {
			return null;
		}

		int localX = (int) Math.floor(mouseX) - box.originX();
		int localY = (int) Math.floor(mouseY) - box.originY();

		// Reverse - later blocks paint over earlier ones' bodies, so they must win the hit too.
		for (int index = this.layout.placed().size() - 1; index >= 0; index--) {
			Placed placed = this.layout.placed().get(index);
			Part part = placed.partAt(localX, localY);

			if (part != null || placed.onPlate(localX, localY)) {
				return new Hit(placed, part);
			}
		}

		return null;
	}

	/** The nearest slot to the ghost's origin, in plain distance. */
	public @Nullable Spot nearest(int ghostScreenX, int ghostScreenY) {
		int localX = ghostScreenX - box.originX();
		int localY = ghostScreenY - box.originY();

		Spot best = null;

		for (Spot spot : this.layout.spots()) {
			if (best == null || spot.distance(localX, localY) < best.distance(localX, localY)) {
				best = spot;
			}
		}

		return best;
	}

	public void render(GuiGraphics graphics, BlockPainter painter, @Nullable Hit hovered, long running, @Nullable Target target, boolean hint) {
		box.clip(graphics);
		int left = box.originX();
		int top = box.originY();

		for (int index = 0; index < this.layout.placed().size(); index++) {
			Placed placed = this.layout.placed().get(index);
			// This is an identity match, so a Hit taken before a re-layout matches no block and no
			// part is highlighted.
			Part part = hovered != null && hovered.placed() == placed ? hovered.part() : null;

			painter.paint(graphics, placed, left, top, BlockPainter.Look.NORMAL, part, true);

			// Bit n of the running mask marks block n as running.
			if (index < 64 && (running >>> index & 1) != 0) {
				BlockPainter.highlight(graphics, placed, left, top, RUNNING);
			}
		}

		if (target != null) {
			BlockPainter.insertion(graphics, target.spot(), left, top, target.valid());
		}

		graphics.disableScissor();
		box.bar(graphics);

		// The hint is drawn after clipping is off, at a fixed offset from the column top, so it
		// does not scroll.
		if (hint && this.layout.placed().isEmpty()) {
			graphics.drawWordWrap(this.font, EMPTY, box.originX() + 8, box.screenTop() + 40, box.innerWidth() - 2 * 8, 0xFFE6E6E6);
		}
	}
}
