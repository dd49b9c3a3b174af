/*
 * Draws a 20-pixel icon box with its shortcut key name in the lower right, a label at a fixed y
 * while hovered, and animated border colors. Each call to tick eases two values: blend decays
 * toward zero at the current speed, and flash moves toward 1 while light(true) is set and toward 0
 * otherwise. A press or a hover change calls animateFrom, which restarts blend at 1 from a new
 * starting color. Rendering interpolates both values with partialTick, so the animations only
 * advance while tick is called.
 */
package net.norralix.quasium.client.hint;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

// An icon button with a keybind, a hover label and an optional flashing border.
final class HintButton extends AbstractButton {
	static final int SIZE = 20;

	// Start and stop colors to animate the box between
	private static final int IDLE_TOP = 0x60C0C0FF;
	private static final int IDLE_BOTTOM = 0x30C0C0FF;
	private static final int HOVER_TOP = 0xF0C0C0FF;
	private static final int HOVER_BOTTOM = 0xA0C0C0FF;
	private static final int CLICK_TOP = 0xFFFFFFFF;
	private static final int CLICK_BOTTOM = 0xDDFFFFFF;

	// Share of the remaining blend removed each tick
	private static final float HOVER_SPEED = 0.6F;
	private static final float CLICK_SPEED = 0.15F;
	private static final float FLASH_SPEED = 0.1F;

	private final ResourceLocation icon;
	private final KeyMapping shortcut;
	private final int labelY;
	private final Runnable action;

	private boolean lit;
	private float flash, flashBefore;

	private int fromTop = IDLE_TOP, fromBottom = IDLE_BOTTOM;
	private float blend, blendBefore;
	private float blendSpeed = HOVER_SPEED;
	private boolean hoveredBefore;

	private int ticks;

	// "key" names the "quasium:hint/<key>" icon sprite and the "quasium.hint.button.<key>" label.
	HintButton(final int x, final int y, final String key, final KeyMapping shortcut, final int labelY, final Runnable action) {
		// The widget is 4 pixels larger than the box on each side, giving a 28x28 click area, and
		// drawing starts at getX() + 4.
		super(x - 4, y - 4, SIZE + 8, SIZE + 8, Component.translatable("quasium.hint.button." + key));
		this.icon = ResourceLocation.fromNamespaceAndPath("quasium", "hint/" + key);
		this.shortcut = shortcut;
		this.labelY = labelY;
		this.action = action;
	}

	// Makes the button's border flash.
	void light(final boolean on) {
		this.lit = on;
	}

	void tick() {
		this.ticks++;
		this.flashBefore = this.flash;
		this.flash += ((this.lit ? 1F : 0F) - this.flash) * FLASH_SPEED;
		this.blendBefore = this.blend;
		// Blend shrinks by a share each tick: with HOVER_SPEED 1 becomes 0.4, then 0.16, then
		// 0.064; with CLICK_SPEED it becomes 0.85, then 0.7225.
		this.blend -= this.blend * this.blendSpeed;
	}

	boolean matches(final int keyCode, final int scanCode) {
		// A hidden button ignores its shortcut.
		return this.visible && this.shortcut.matches(keyCode, scanCode);
	}

	@Override
	public void onPress() {
		this.action.run();
		this.animateFrom(CLICK_TOP, CLICK_BOTTOM, CLICK_SPEED);
	}

	@Override
	protected void renderWidget(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
		if (this.isHovered != this.hoveredBefore) {
			// The start colors are the ones base gives for the old hover state on this frame, so a
			// hover change during an animation continues from the color on screen instead of
			// jumping.
			this.animateFrom(this.base(this.hoveredBefore, true, partialTick), this.base(this.hoveredBefore, false, partialTick), HOVER_SPEED);
			this.hoveredBefore = this.isHovered;
		}

		final int left = this.getX() + 4;
		final int top = this.getY() + 4;
		HintTheme.box(graphics, left, top, SIZE, SIZE, 0xDD000000, this.border(true, partialTick), this.border(false, partialTick));
		graphics.blitSprite(this.icon, left + 2, top + 2, 16, 16);

		final Font font = Minecraft.getInstance().font;
		final String key = this.shortcut.getTranslatedKeyMessage().getString().toLowerCase(Locale.ROOT);
		// The key name is lowercased and centered 8 pixels right of the box center, near its
		// bottom edge.
		graphics.drawCenteredString(font, key, left + SIZE / 2 + 8, top + SIZE - 6, 0xFFA3A3A3);
		if (this.isHovered)
			graphics.drawCenteredString(font, this.getMessage(), left + SIZE / 2, this.labelY, 0xFFA3A3A3);
	}

	// One end of the button's color, blending from the previous color as the animation fades out.
	private int base(final boolean hovered, final boolean top, final float partialTick) {
		final int state = hovered ? (top ? HOVER_TOP : HOVER_BOTTOM) : (top ? IDLE_TOP : IDLE_BOTTOM);
		return HintTheme.mix(state, top ? this.fromTop : this.fromBottom, Mth.lerp(partialTick, this.blendBefore, this.blend));
	}

	// Flashes the border by pulsing it towards a brighter color
	private int border(final boolean top, final float partialTick) {
		final int base = this.base(this.isHovered, top, partialTick);
		final float strength = Mth.lerp(partialTick, this.flashBefore, this.flash);
		// Below this strength the border is plain: from 0, flash reaches exactly 0.1 after one lit
		// tick, so the glow first shows on the second tick at 0.19.
		if (strength <= FLASH_SPEED) return base;

		// The sine gives a pulse between 0 and 1 that repeats every 20π ticks, about 63.
		final float brightness = 0.5F + 0.5F * Mth.sin((this.ticks + partialTick) / 10F); // brightness to blend with
		final float intensity = brightness * strength; // How much flash (0-100%)
		// Glow alpha is the base alpha plus 150, capped at 255: IDLE_TOP's 0x60 (96) gives 246,
		// and HOVER_TOP's 0xF0 gives 255.
		final int glowTop = Math.min(255, (base >>> 24) + 150) << 24 | (top ? 0x00FFFFFF : 0x009B9B9B); // top glows white, bottom gray
		return HintTheme.mix(base, glowTop, intensity);
	}

	private void animateFrom(final int top, final int bottom, final float speed) {
		this.fromTop = top;
		this.fromBottom = bottom;
		// Setting the previous value too keeps the first interpolated frame from blending back
		// from the old blend.
		this.blendBefore = 1F;
		this.blend = 1F;
		this.blendSpeed = speed;
	}

	@Override
	protected void updateWidgetNarration(final NarrationElementOutput output) {
		this.defaultButtonNarrationText(output);
	}
}
