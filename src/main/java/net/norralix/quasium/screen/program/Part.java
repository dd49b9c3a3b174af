package net.norralix.quasium.screen.program;

/**
 * One piece of a laid-out block row - plain text, an inline slot, or a parameter pill. The painter draws them, the
 * pane hit-tests them, and the hover tooltip reads what is under the cursor: a socket shows its marked place, a pill
 * its filter item.
 */
public record Part(Kind kind, int x, int y, int width, String text, int corner) {
	/**
	 * Every part is this many rows tall, whatever its width; contains uses it for the vertical
	 * bound.
	 */
	public static final int HEIGHT = 12;

	public enum Kind {
		/** Plain label text; not clickable. */
		TEXT,
		/** Label text drawn as a pill; not clickable. */
		PILL_TEXT,

		/** A marked-place slot. */
		SOCKET,
		/** The block's item filter. */
		FILTER,
		/** A number. */
		NUMBER,
		/** A check chip. */
		CHECK;

		/** Whether the part reacts to the cursor. */
		boolean clickable() {
			return this != TEXT && this != PILL_TEXT;
		}
	}

	/**
	 * The bounds are half-open, so two parts that touch never both claim the same pixel.
	 */
	public boolean contains(int localX, int localY) {
		return localX >= this.x && localX < this.x + this.width && localY >= this.y && localY < this.y + HEIGHT;
	}
}
