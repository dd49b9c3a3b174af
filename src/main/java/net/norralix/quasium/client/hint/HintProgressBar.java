package net.norralix.quasium.client.hint;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

// The line showing where we are in the hint, with markers for the saved positions — click it to jump to one.
final class HintProgressBar extends AbstractWidget {
	private static final int FILL = 0x80AAAADD;
	private static final int FILL_SHADE = 0x50AAAADD;
	private static final int MARK = 0x70FFFFFF;
	private static final int MARK_HOVERED = 0xE0FFFFFF;

	private static final float CHASE = 0.5F; // share of the remaining distance closed each tick

	// x, y = left end of the line, the widget itself is a few pixels taller so it's easy to click.
	private final int barX, barY, barWidth;
	// The saved positions, the first is time zero, the last is the end of the hint.
	private final int[] starts;
	private final IntConsumer seek;

	private float progress, progressBefore;
	private int time;

	HintProgressBar(final int x, final int y, final int width, final int[] starts, final IntConsumer seek) {
		// The hit area spans 3 px above the line to 21 px below, and is 4 px wider than it.
		super(x, y - 3, width + 4, 24, Component.empty());
		this.barX = x;
		this.barY = y;
		this.barWidth = width;
		this.starts = starts;
		this.seek = seek;
		// starts holds the start and end plus any saved positions; with just the two entries the
		// bar cannot be clicked.
		this.active = this.keyframes() > 0; // no saved positions = nothing worth clicking
	}

	void tick(final int frame) {
		this.time = frame;
		this.progressBefore = this.progress;
		// Progress is the fraction 0..1 of the hint played, halving the remaining distance to it
		// each tick.
		this.progress += ((float) frame / this.total() - this.progress) * CHASE; // chase, don't snap
	}

	private int total() {
		return this.starts[this.starts.length - 1];
	}

	// The first and last entries are the start and the end, not saved positions.
	private int keyframes() {
		return this.starts.length - 2;
	}

	private int keyframeTime(final int i) {
		return this.starts[i + 1];
	}

	// Which saved position is under the cursor: -1 for the start, keyframes() for the end when the cursor is near it.
	private int hoveredKeyframe(final double mouseX) {
		// Maps the cursor across barWidth + 4 px to a frame, e.g. 50 px into a 96 px bar over 1000
		// frames -> frame 500.
		final int frame = (int) ((mouseX - this.barX) / (this.barWidth + 4) * this.total());

		final int afterEnd = this.total() - frame;
		// Snaps to the end once the cursor is past two thirds of the gap after the last saved
		// position. E.g. last at 600 and end at 1000: frame 900 leaves 100 < 150, so it picks the
		// end.
		if (afterEnd > 0 && afterEnd < (frame - this.keyframeTime(this.keyframes() - 1)) / 2) return this.keyframes();

		int nearest = -1;
		// Reads starts as ascending, picking the last saved position at or before the cursor, or
		// -1 before any.
		for (int i = 0; i < this.keyframes() && this.keyframeTime(i) <= frame; i++) nearest = i;
		return nearest;
	}

	@Override
	public void onClick(final double mouseX, final double mouseY) {
		// Adding 1 turns the result into an index into starts: -1 -> 0 (start), keyframes() -> the
		// last entry (end).
		this.seek.accept(this.hoveredKeyframe(mouseX) + 1);
	}

	@Override
	public void playDownSound(final SoundManager soundManager) {
	}

	@Override
	protected void renderWidget(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
		// Line
		HintTheme.box(graphics, this.barX, this.barY, this.barWidth, 1, 0xFF000000, 0x40FFEEDD, 0x20FFEEDD);

		final PoseStack pose = graphics.pose();
		pose.pushPose();
		pose.translate(this.barX - 2, this.barY - 2, 0);

		pose.pushPose();
		// The 1 px wide fill is stretched to the progress, e.g. a 96 px bar at 0.5 -> 50 px.
		pose.scale((this.barWidth + 4) * Mth.lerp(partialTick, this.progressBefore, this.progress), 1F, 1F);
		graphics.fill(0, 1, 1, 3, FILL);
		graphics.fill(0, 3, 1, 4, FILL_SHADE);
		pose.popPose();

		final int hovered = this.active && this.isHovered ? this.hoveredKeyframe(mouseX) : -2;
		if (hovered == -1) this.marker(graphics, true, 0, 0);
		if (hovered == this.keyframes()) this.marker(graphics, true, this.total(), this.barWidth + 4);
		for (int i = 0; i < this.keyframes(); i++) {
			this.marker(graphics, i == hovered, this.keyframeTime(i), (int) ((float) this.keyframeTime(i) / this.total() * (this.barWidth + 2)));
		}
		pose.popPose();
	}

	private void marker(final GuiGraphics graphics, final boolean active, final int time, final int x) {
		final int color = active ? MARK_HOVERED : MARK;
		final int length = active ? 8 : 4;
		if (active) {
			final Font font = Minecraft.getInstance().font;
			// The arrow sits on the side of the marker facing the current time.
			final boolean toLeft = this.time < time;
			final String hint = toLeft ? ">" : "<";
			graphics.fill(x, 9, x + 2, 9 + length, color);
			graphics.drawString(font, Component.literal(hint).withStyle(ChatFormatting.BOLD), toLeft ? x - 2 - font.width(hint) : x + 4, 10, color, false);
		}
		// The tick above the line is 4 px, or 8 px when hovered; hovered markers also get a second
		// tick below it.
		graphics.fill(x, 0, x + 2, 1 + length, color);
	}

	@Override
	protected void updateWidgetNarration(final NarrationElementOutput narration) {
	}
}
