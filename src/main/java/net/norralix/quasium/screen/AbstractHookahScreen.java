/*
 * Draws the shared hookah container screen: a heat bar split into colour bands, a tobacco bar, a
 * flame icon, text rows and a coloured mood line, plus hover tooltips for the heat and tobacco
 * rows. Each of render, renderBg and renderLabels asks the subclass for a fresh Reading, so every
 * frame shows current values and nothing is cached between frames. Heat maps to pixels against
 * FULL_HEAT, and tobacco units convert to grams at 250 per gram. The cooler flag comes from menu
 * slot 3, so any menu used with this screen must keep its cooler at that index.
 */
package net.norralix.quasium.screen;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.norralix.quasium.client.GuiBars;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.hookah.HookahReport;
import net.norralix.quasium.util.HookahLogic;

import org.jetbrains.annotations.Nullable;

/**
 * Shared hookah screen layout; subclasses only supply the current {@link Reading}.
 */
public abstract class AbstractHookahScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
	/**
	 * Heat at which the heat bar reaches full width and the flame fraction reaches 1; px clamps
	 * the bar, so heat above 4.0 still fills exactly 66 pixels.
	 */
	static final float FULL_HEAT = 4.0F;

	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/hookah_gui.png");
	private static final Component HEAT = Component.translatable("quasium.gui.hookah.heat_label");
	private static final Component TOBACCO = Component.translatable("quasium.gui.hookah.tobacco_label");

	private static final int LABEL = 0x404040;
	private static final int LEFT = 8;
	private static final int RIGHT = 74;
	/**
	 * 66 pixels; both bars and the hover areas of both rows share this width, and row right-aligns
	 * values to RIGHT.
	 */
	private static final int BAR_W = RIGHT - LEFT;
	private static final int HEAT_Y = 18;
	private static final int TOBACCO_Y = HEAT_Y + 22;
	private static final int BAR_DROP = 11;
	private static final int ROW_H = 16;
	private static final int FLAME_X = 80;
	private static final int FLAME_Y = 36;
	private static final int MOOD_Y = TOBACCO_Y + 20;
	/**
	 * Menu slot index read by cooler(); it matches the cooler slot index in BackpackHookahMenu.
	 */
	private static final int COOLER_SLOT = 3;
	/**
	 * Shown as bowl capacity in the tobacco tooltip; 20 grams at 250 units per gram equals the
	 * 5000 units that fill the tobacco bar.
	 */
	private static final int MAX_GRAMS = 20;

	protected AbstractHookahScreen(T menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	protected abstract Reading reading();

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The base render and the item tooltip come first, so the hookah tooltips below are drawn
		// after them.
		super.render(graphics, mouseX, mouseY, partialTick);
		renderTooltip(graphics, mouseX, mouseY);

		Reading reading = reading();
		// The heat tooltip opens over either the heat row or the 14 by 14 flame icon; the tobacco
		// row is checked only when neither matches.
		if (isHovering(LEFT, HEAT_Y, BAR_W, ROW_H, mouseX, mouseY) || isHovering(FLAME_X, FLAME_Y, 14, 14, mouseX, mouseY)) {
			graphics.renderComponentTooltip(font, heatTooltip(reading, cooler()), mouseX, mouseY);
		} else if (isHovering(LEFT, TOBACCO_Y, BAR_W, ROW_H, mouseX, mouseY)) {
			graphics.renderComponentTooltip(font, List.of(
					Component.translatable("quasium.gui.hookah.contents").append(": ").append(mix(reading)),
					Component.translatable("quasium.gui.hookah.tobacco_duration", grams(reading.tobacco()), MAX_GRAMS, secondsLeft(reading)).withStyle(ChatFormatting.GRAY)
			), mouseX, mouseY);
		}
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		graphics.blit(TEXTURE, leftPos, topPos, 0F, 0F, imageWidth, imageHeight, imageWidth, imageHeight);
		Reading reading = reading();
		// This unclamped fraction feeds only the flame; the heat bar clamps its own values in px.
		float heat = reading.heat() / FULL_HEAT;
		heatBar(graphics, leftPos + LEFT, topPos + HEAT_Y + BAR_DROP, reading);
		// A full bar is 5000 units, so 2500 units gives a fraction of 0.5 of the 66-pixel width.
		GuiBars.bar(graphics, BossEvent.BossBarColor.GREEN, leftPos + LEFT, topPos + TOBACCO_Y + BAR_DROP,
				BAR_W, reading.tobacco() / 5000.0F);
		GuiBars.flame(graphics, leftPos + FLAME_X, topPos + FLAME_Y, heat);
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		super.renderLabels(graphics, mouseX, mouseY);

		Reading reading = reading();
		row(graphics, HEAT, Component.literal(heat(reading.heat())), HEAT_Y);
		row(graphics, TOBACCO, Component.translatable("quasium.gui.hookah.grams", grams(reading.tobacco())), TOBACCO_Y);

		// Mood is recomputed from the reading every frame, so the label text and colour follow
		// live heat, cooler and tobacco changes.
		HookahLogic.Mood mood = HookahLogic.mood(reading.heat(), reading.threshold(), cooler(), reading.warmup(), reading.tobacco());
		graphics.drawString(font, HookahReport.moodName(mood, reading.tobacco(), reading.warmup()), LEFT, MOOD_Y, moodColor(mood), false);
	}

	private boolean cooler() {
		return !menu.getSlot(COOLER_SLOT).getItem().isEmpty();
	}

	/**
	 * Splits the bar at the draw-heat and overheat pixels: yellow from 0, green from drawPx, red
	 * from overPx to the end. Each band's fill is capped at the current heat, so with drawPx 20,
	 * overPx 50 and heat at 35 px, yellow's fill ends at 20 and green's at 35.
	 */
	private void heatBar(GuiGraphics graphics, int x, int y, Reading reading) {
		int drawPx = px(HookahLogic.drawHeat(reading.threshold(), cooler()));
		int overPx = px(HookahLogic.overheatLine(reading.threshold()));
		int heat = px(reading.heat());
		band(graphics, BossEvent.BossBarColor.YELLOW, x, y, 0, drawPx, heat);
		band(graphics, BossEvent.BossBarColor.GREEN, x, y, drawPx, overPx, heat);
		band(graphics, BossEvent.BossBarColor.RED, x, y, overPx, BAR_W, heat);
	}

	private static void band(GuiGraphics graphics, BossEvent.BossBarColor color, int x, int y, int from, int to, int heat) {
		// Bands narrower than 2 pixels are skipped, for example when two band edges round to
		// nearly the same pixel.
		if (to - from < 2) {
			return;
		}
		GuiBars.track(graphics, color, x + from, y, to - from);
		GuiBars.fill(graphics, color, x, y, from, Math.min(heat, to));
	}

	private static int px(float heat) {
		// Example: heat 1.5 gives 1.5 / 4 = 0.375, times 66 = 24.75, rounded to 25 pixels;
		// negative heat clamps to 0.
		return Math.round(Mth.clamp(heat / FULL_HEAT, 0F, 1F) * BAR_W);
	}

	/**
	 * A switch expression over the enum must cover every Mood, so a new constant will not compile
	 * until it gets a colour here.
	 */
	private static int moodColor(HookahLogic.Mood mood) {
		return switch (mood) {
			case COLD -> 0x404040;
			case WARMUP -> 0x8A6200;
			case PEAK -> 0x2F7D1F;
			case TAIL -> 0x6B4A2A;
			case OVERHEAT -> 0xB02020;
		};
	}

	/** Bowl seconds left at the current burn rate. */
	private static int secondsLeft(Reading reading) {
		// The rate gets whole grams, so 1200 units count as 4. Ticks are divided by 20 per second:
		// 5000 units at 2.5 per tick is 2000 ticks, or 100 seconds.
		float perTick = HookahLogic.burnPerTick(reading.heat(), reading.threshold(), grams(reading.tobacco()));
		return Math.round(reading.tobacco() / perTick / 20F);
	}

	private void row(GuiGraphics graphics, Component label, Component value, int y) {
		graphics.drawString(font, label, LEFT, y, LABEL, false);
		// Right-aligns the value so it ends at RIGHT, across from the left-aligned label.
		graphics.drawString(font, value, RIGHT - font.width(value), y, LABEL, false);
	}

	/**
	 * Short form with only the given heat and the fixed need line, without the band lines that
	 * depend on a Reading.
	 */
	static List<Component> heatTooltip(float heat) {
		return List.of(Component.translatable("quasium.gui.hookah.heat", heat(heat)), needLine());
	}

	/**
	 * The green line runs from draw heat, which changes with the cooler, to the overheat line, the
	 * same bounds heatBar uses for its bands.
	 */
	private static List<Component> heatTooltip(Reading reading, boolean cooler) {
		return List.of(
				Component.translatable("quasium.gui.hookah.heat", heat(reading.heat())),
				Component.translatable("quasium.gui.hookah.heat_band", heat(HookahLogic.drawHeat(reading.threshold(), cooler)),
						heat(HookahLogic.overheatLine(reading.threshold()))).withStyle(ChatFormatting.DARK_GREEN),
				Component.translatable("quasium.gui.hookah.heat_over").withStyle(ChatFormatting.GRAY),
				needLine()
		);
	}

	private static Component needLine() {
		// The three need values are fixed and do not depend on any reading.
		return Component.translatable("quasium.gui.hookah.heat_need", heat(1.0F), heat(1.5F), heat(2.0F))
				.withStyle(ChatFormatting.GRAY);
	}

	private static Component mix(Reading reading) {
		ModDataComponents.HookahBowlContents contents = reading.contents();
		// Zero tobacco counts as empty even when contents still lists groups.
		if (reading.tobacco() <= 0 || contents == null || contents.groups().isEmpty()) {
			return Component.translatable("gui.quasium.empty");
		}
		if (!contents.isCompatible()) {
			return Component.translatable("quasium.tooltip.incompatible_mix").withStyle(ChatFormatting.RED);
		}

		if (contents.groups().size() == 1) {
			return groupName(contents.groups().get(0));
		}

		// Percentages are keyed by group index; an index missing from the map is skipped, and the
		// separator is added only once something is already appended, giving for example "60% A /
		// 40% B".
		MutableComponent mix = Component.empty();
		Map<Integer, Integer> percentages = contents.getGroupPercentages();
		for (int i = 0; i < contents.groups().size(); i++) {
			Integer percent = percentages.get(i);
			if (percent == null) {
				continue;
			}
			if (!mix.getSiblings().isEmpty()) {
				mix.append(" / ");
			}
			mix.append(percent + "% ").append(groupName(contents.groups().get(i)));
		}
		return mix;
	}

	private static Component groupName(ModDataComponents.BowlTobaccoGroup group) {
		// Regular groups are named by flavour, all others by base.
		String key = group.isRegular() ? "quasium.flavor." + group.flavor() : "quasium.base." + group.base();
		return Component.translatable(key);
	}

	private static String heat(float heat) {
		// Locale.ROOT keeps a dot as the decimal sign on every system; 1.5 prints as 1.50.
		return String.format(Locale.ROOT, "%.2f", heat);
	}

	private static int grams(int tobacco) {
		// Integer division drops part grams: 249 units show as 0 grams.
		return tobacco / 250;
	}

	/**
	 * Snapshot of one hookah's values for a single frame; contents may be null, as in EMPTY, the
	 * all-zero reading.
	 */
	protected record Reading(float heat, int tobacco, int warmup, @Nullable ModDataComponents.HookahBowlContents contents) {
		static final Reading EMPTY = new Reading(0F, 0, 0, null);

		/**
		 * Derived from contents on every call rather than stored, so it always matches this
		 * record's contents.
		 */
		float threshold() {
			return HookahLogic.heatThreshold(contents);
		}
	}
}
