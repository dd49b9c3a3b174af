/*
 * Keeps one scrollable rectangle: a fixed offset on the canvas, a screen position set by place, a
 * content height and a scroll offset clamped between zero and the overflow. The origin accessors
 * give the screen point where content row zero lands, moved up by the scroll, so panes convert
 * cursor and drawing positions through them. Rendering callers clip first, draw content, close the
 * scissor, and then draw the bar.
 */
package net.norralix.quasium.screen.program;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

final class ScrollBox {
	static final int INSET = 4;

	private static final int BAR = 3;
	private static final int MIN_THUMB = 8;

	private static final int TRACK = 0xFF6E6E6E;
	private static final int THUMB = 0xFFD6D6D6;
	private static final int THUMB_SHADE = 0xFF9A9A9A;

	private final int left;
	private final int top;
	private final int width;
	private final int height;

	private int screenLeft;
	private int screenTop;

	private int content;
	private int scroll;

	ScrollBox(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * Must run before any screen-space query; until then the screen edges are zero.
	 */
	void place(int canvasLeft, int canvasTop) {
		this.screenLeft = canvasLeft + this.left;
		this.screenTop = canvasTop + this.top;
	}

	void content(int height) {
		this.content = height;
		// Scrolling by zero re-clamps the offset, pulling it back when the content shrinks.
		scrollBy(0);
	}

	void scrollBy(double rows) {
		// Rows are rounded to whole pixels first, so a step of 0.4 leaves the scroll unchanged.
		this.scroll = Mth.clamp(this.scroll + (int) Math.round(rows), 0, maxScroll());
	}

	private int maxScroll() {
		// Content plus an inset above and below, less the visible height. Example: height 123 and
		// content 200 give 200 + 8 - 123 = 85.
		return Math.max(0, this.content + 2 * INSET - this.height);
	}

	boolean contains(double mouseX, double mouseY) {
		return mouseX >= this.screenLeft && mouseX < this.screenLeft + this.width && mouseY >= this.screenTop && mouseY < this.screenTop + this.height;
	}

	/** The x-range alone, ignoring the vertical bounds. */
	boolean inColumn(double mouseX) {
		return mouseX >= this.screenLeft && mouseX < this.screenLeft + this.width;
	}

	int screenTop() {
		return this.screenTop;
	}

	int screenBottom() {
		return this.screenTop + this.height;
	}

	int originX() {
		return this.screenLeft + INSET;
	}

	int originY() {
		return this.screenTop + INSET - this.scroll;
	}

	int innerWidth() {
		return this.width - 2 * INSET - BAR - 1;
	}

	void clip(GuiGraphics graphics) {
		// The scissor sits one pixel inside each edge of the box.
		graphics.enableScissor(this.screenLeft + 1, this.screenTop + 1, this.screenLeft + this.width - 1, this.screenTop + this.height - 1);
	}

	void bar(GuiGraphics graphics) {
		if (maxScroll() == 0) {
			return;
		}

		int x = this.screenLeft + this.width - BAR - 2;
		int top = this.screenTop + 2;
		int track = this.height - 4;

		// Thumb length matches the visible share of the padded content. Example: track 119, height
		// 123, content 200 give 119 * 123 / 208 = 70, never below 8.
		int thumb = Math.max(MIN_THUMB, track * this.height / (this.content + 2 * INSET));
		// Moves the thumb across the free track in proportion to scroll. Example: scroll 85 of 85
		// puts it 49 rows down.
		int thumbTop = top + (track - thumb) * this.scroll / maxScroll();

		graphics.fill(x, top, x + BAR, top + track, TRACK);
		graphics.fill(x, thumbTop, x + BAR, thumbTop + thumb, THUMB);
		graphics.fill(x + BAR - 1, thumbTop + 1, x + BAR, thumbTop + thumb, THUMB_SHADE);
		graphics.fill(x, thumbTop + thumb - 1, x + BAR, thumbTop + thumb, THUMB_SHADE);
	}
}
