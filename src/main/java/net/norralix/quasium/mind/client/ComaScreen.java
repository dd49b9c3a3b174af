/*
 * Shows a darkening full-screen overlay with a title and a seconds countdown for a coma of the
 * given tick length. tick() advances the age counter that both render methods read, so the fade,
 * the delayed text and the countdown all run on one clock. The screen closes itself 40 ticks after
 * the length runs out, ignores Esc and does not pause the game.
 */
package net.norralix.quasium.mind.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** The dark screen shown while passed out, with a countdown. It cannot be closed with Esc. */
@OnlyIn(Dist.CLIENT)
public class ComaScreen extends Screen {

	/** Fade-in, in ticks. */
	private static final int FADE_TICKS = 60;

	/** Coma length in ticks. */
	private final int length;
	private int age;

	public ComaScreen(int length) {
		super(Component.translatable("quasium.coma.title"));
		this.length = length;
	}

	@Override
	public void tick() {
		// The counter is incremented before the comparison. With length 100 the screen closes on
		// the tick age reaches 141, so the darkness stays up for 40 ticks after the countdown
		// reads 0.
		if (++this.age > this.length + 40)
			this.onClose();
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Darken over FADE_TICKS and settle just short of opaque.
		float fade = Mth.clamp((this.age + partialTick) / (float) FADE_TICKS, 0.0F, 1.0F);
		// Only the alpha byte is set, so the colour is black. A full fade gives alpha 245 rather
		// than 255; at age 30 the fraction is 0.5 and the alpha is 122.
		graphics.fill(0, 0, this.width, this.height, (int)(fade * 245.0F) << 24);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		// The text waits 30 ticks, until the fade is half done.
		if (this.age < 30)
			return;

		int center = this.height / 2;
		graphics.drawCenteredString(this.font, this.title, this.width / 2, center - 12, 0x8A8A8A);
		// Dividing by 20 ticks per second floors the seconds: length 100 and age 35 give 65 / 20 =
		// 3. Past the end, Math.max holds the value at 0.
		int remaining = Math.max(0, (this.length - this.age) / 20);
		graphics.drawCenteredString(this.font, Component.translatable("quasium.coma.countdown", remaining), this.width / 2, center + 2, 0x5A5A5A);
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
