/*
 * Base for the mind dialogs. A subclass supplies the body text and choices, and may override the
 * panel sprite and text colour. init wraps the body, sizes and centres the panel to fit, and adds
 * one button per choice. renderBackground draws the panel, text and choice icons beneath those
 * buttons. Pressing a button runs its choice's action and then closes the dialog.
 */
package net.norralix.quasium.mind.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/** A centred dialog panel with a title, wrapped body text and a column of choice buttons. */
@OnlyIn(Dist.CLIENT)
abstract class MindDialog extends Screen {
	/**
	 * Shared with KaifometerScreen as its panel sprite.
	 */
	static final ResourceLocation PANEL = ResourceLocation.fromNamespaceAndPath("quasium", "mind/panel");
	private static final int WIDTH = 220;
	private static final int PAD = 10;
	private static final int BUTTON_H = 20, GAP = 4, ICON = 16;
	private static final int LABEL = 0x404040;

	/**
	 * Empty until init fills it, so nothing is drawn before layout.
	 */
	private List<FormattedCharSequence> lines = List.of();
	private List<Choice> options = List.of();
	private int left, top, panelHeight;
	private int optionsTop;

	MindDialog(Component title) {
		super(title);
	}

	abstract Component body();

	abstract List<Choice> choices();

	ResourceLocation panel() { return MindDialog.PANEL; }

	int ink() { return MindDialog.LABEL; }

	@Override
	protected void init() {
		// Body text wraps at 200 pixels, the panel width minus padding on both sides.
		this.lines = this.font.split(this.body(), MindDialog.WIDTH - MindDialog.PAD * 2);
		this.options = this.choices();
		//choices carrying an icon reserve a small column for it
		int indent = this.options.stream().anyMatch(option -> option.icon() != null) ? MindDialog.ICON + 4 : 0;
		// The panel height stacks the padding, a 12-pixel title line, 10 pixels per body line,
		// padding again, and the button column without its trailing gap. For 3 lines and 4
		// choices: 10 + 12 + 30 + 10 + 96 - 4 + 10 = 164.
		this.panelHeight = MindDialog.PAD + 12 + this.lines.size() * 10 + MindDialog.PAD
				+ this.options.size() * (MindDialog.BUTTON_H + MindDialog.GAP) - MindDialog.GAP + MindDialog.PAD;
		this.left = (this.width - MindDialog.WIDTH) / 2;
		this.top = (this.height - this.panelHeight) / 2;
		// This repeats the height sum up to the first button, so the two expressions must change
		// together.
		this.optionsTop = this.top + MindDialog.PAD + 12 + this.lines.size() * 10 + MindDialog.PAD;
		for (int i = 0; i < this.options.size(); i++) {
			Choice choice = this.options.get(i);
			this.addRenderableWidget(Button.builder(choice.label(), button -> {
						// The action runs before the dialog closes, so an action that opens
						// another screen is then closed by onClose.
						choice.action().run();
						this.onClose();
					})
					.bounds(this.left + MindDialog.PAD + indent, this.optionsTop + i * (MindDialog.BUTTON_H + MindDialog.GAP),
							MindDialog.WIDTH - MindDialog.PAD * 2 - indent, MindDialog.BUTTON_H)
					.build());
		}
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		g.blitSprite(this.panel(), this.left, this.top, MindDialog.WIDTH, this.panelHeight);
		g.drawString(this.font, this.title, this.left + MindDialog.PAD, this.top + MindDialog.PAD, this.ink(), false);
		// Body lines start 12 pixels below the title's top, the same allowance used in the layout
		// maths.
		int y = this.top + MindDialog.PAD + 12;
		for (FormattedCharSequence line : this.lines) {
			g.drawString(this.font, line, this.left + MindDialog.PAD, y, this.ink(), false);
			y += 10;
		}
		//buttons render in the widget pass above the panel; icons ride their rows here
		for (int i = 0; i < this.options.size(); i++) {
			ResourceLocation icon = this.options.get(i).icon();
			// The +2 offset centres a 16-pixel icon in a 20-pixel button row, inside the column
			// reserved at the panel's left padding.
			if (icon != null) g.blitSprite(icon, this.left + MindDialog.PAD, this.optionsTop + i * (MindDialog.BUTTON_H + MindDialog.GAP) + 2, MindDialog.ICON, MindDialog.ICON);
		}
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * icon may be null, which means that row has no icon; the indent is reserved whenever at least
	 * one choice has an icon.
	 */
	record Choice(Component label, Runnable action, @Nullable ResourceLocation icon) {}
}
