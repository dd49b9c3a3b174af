/*
 * Draws each kaifometer tab into a scissored rectangle, moving a shared vertical cursor y down as
 * every builder emits text, bars, icon rows or grids. render() stores the graphics, font, bounds
 * and cursor for the frame in fields, dispatches on the tab name, and afterwards measures how far
 * the content ran past the bottom. scroll() depends on that overflow, so the wheel has no effect
 * until a render has found content taller than the area. Page data is read from the client-side
 * mirrors such as ClientMind and ClientKaifData, and from synced config values.
 */
package net.norralix.quasium.mind.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.Config;
import net.norralix.quasium.client.ClientKaifData;
import net.norralix.quasium.client.ClientMagicData;
import net.norralix.quasium.client.ClientTobaccoData;
import net.norralix.quasium.client.ClientZoneData;
import net.norralix.quasium.client.GuiBars;
import net.norralix.quasium.data.KaifAbilitiesHandler;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.mind.Insight;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindIcons;
import net.norralix.quasium.mind.MindStats;
import net.norralix.quasium.mind.Titles;
import net.norralix.quasium.mind.dream.DreamOutcome;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.progression.ConfigArgs;

import org.jetbrains.annotations.Nullable;

/**
 * Everything on the kaifometer except the chrome: scrolling, the page builders and the little
 * widgets they share. Cursor coordinates are passed into render() so the perk grid can set its
 * own tooltips.
 */
@OnlyIn(Dist.CLIENT)
final class KaifometerPages {

	static final int LABEL = 0x404040;
	private static final int MUTED = 0x808080;
	private static final int GOOD = 0x2E6B2E;
	/**
	 * Height in pixels of one text line; one wheel step moves two of them.
	 */
	private static final int LINE = 10;
	private static final int ICON = 16;
	private static final int INDENT = 20;
	private static final int SLOT = 18;
	/**
	 * Icons that are not lit are drawn with this RGB multiplier and with LOCKED_ALPHA as their
	 * alpha.
	 */
	private static final float LOCKED = 0.8F;
	private static final float LOCKED_ALPHA = 0.5F;
	private static final ResourceLocation SLOT_SPRITE = ResourceLocation.withDefaultNamespace("container/slot");

	/**
	 * Pixels scrolled down from the top, kept between 0 and overflow.
	 */
	private int scroll;
	/**
	 * How far the last rendered page ran below the visible height, in pixels; 0 when it fits.
	 */
	private int overflow;

	/**
	 * Per-frame state set by render(). The builders, including KaifometerNotes, read it and move y
	 * through it.
	 */
	private GuiGraphics graphics;
	private Font font;
	private int left;
	private int y;
	private int width;
	private int cursorX;
	private int cursorY;

	/**
	 * Only scroll is reset; overflow keeps the last page's value until the next render.
	 */
	void reset() {
		this.scroll = 0;
	}

	/** Scrolls by lines; true when the page used the wheel movement. */
	boolean scroll(double deltaY) {
		if (this.overflow <= 0 || deltaY == 0.0)
			return false;

		// Each wheel event moves 20 pixels whatever its size, and a positive delta scrolls back
		// toward the top. With overflow 35 and scroll 30, one step down clamps to 35.
		this.scroll = Mth.clamp(this.scroll - (int)Math.signum(deltaY) * LINE * 2, 0, this.overflow);
		return true;
	}

	/** Renders one tab's page, clipped to the rectangle and pushed by the current scroll. */
	void render(String tab, GuiGraphics graphics, Font font, int left, int top, int width, int height, int cursorX, int cursorY) {
		this.graphics = graphics;
		this.font = font;
		this.left = left;
		this.width = width;
		this.cursorX = cursorX;
		this.cursorY = cursorY;
		// Starting the cursor above top by the scroll offset pushes the content up, and the
		// scissor hides whatever goes above the area.
		this.y = top - this.scroll;

		graphics.enableScissor(left, top, left + width, top + height);
		switch (tab) {
			case "kaif" -> kaif();
			case "notes" -> KaifometerNotes.render(this);
			case "tolerance" -> tolerance();
			case "zone" -> zone();
			case "stats" -> stats();
			case "passport" -> passport();
			// Any tab name not listed falls through to the dreams page.
			default -> dreams();
		}
		graphics.disableScissor();
		// y + scroll - top is the content's full height. For example, 250 pixels of content in a
		// 200-pixel area give overflow 50. The value is measured after drawing, so scroll() clamps
		// against the last frame's page.
		this.overflow = Math.max(0, this.y + this.scroll - top - height);
	}

	// The page's cursor, for builders outside this file.
	GuiGraphics graphics() { return this.graphics; }
	Font font() { return this.font; }
	int left() { return this.left; }
	int width() { return this.width; }
	int y() { return this.y; }

	void skip(int pixels) {
		this.y += pixels;
	}

	/** A wrapped line of text at the cursor. */
	void text(Component text, int color) {
		// Every wrapped line moves the cursor down by LINE.
		for (FormattedCharSequence line : this.font.split(text, this.width)) {
			this.graphics.drawString(this.font, line, this.left, this.y, color, false);
			this.y += LINE;
		}
	}

	/** Like text(), for the many one-liners that hang off "quasium.kaifometer.<key>". */
	private void key(String key, int color, Object... args) {
		this.text(Component.translatable("quasium.kaifometer." + key, args), color);
	}

	// ── Tabs ────────────────────────────────────────────────────────────────────

	private void kaif() {
		int value = ClientKaifData.getKaifValue();
		KaifAbilitiesHandler.RankInfo rank = KaifAbilitiesHandler.getKaifRank(value);
		// The rank colour is masked to RGB, which drops any alpha byte.
		this.text(Component.translatable("quasium.kaifometer.kaif", value, Component.translatable(rank.translationKey())),
			rank.color() & 0xFFFFFF);

		// Kaif from -100 to 100 maps to a 0 to 1 fill: 50 gives 0.75 and -100 gives 0. The bar is
		// red when kaif is negative.
		GuiBars.bar(this.graphics, value < 0 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW, this.left, this.y + 1, this.width, (value + 100) / 200.0F);
		// The bar takes 9 pixels instead of a full LINE.
		this.y += 9;

		List<Component> active = new ArrayList<>();
		KaifAbilitiesHandler.getActiveAbilityNames(value, active);
		// With no active abilities the line shows the "none" text instead of an empty list.
		this.key("bonuses", LABEL, active.isEmpty() ? Component.translatable("quasium.kaifometer.none") : join(active));

		CompoundTag mind = ClientMind.data();
		int stage = mind.getInt("Stage");
		// Grams are formatted with Locale.ROOT so the decimal mark does not depend on the locale.
		// The thresholds go through number(), so 2.0 reads as 2. A stage above 0 turns the line
		// red and adds that stage's own line below it.
		this.key("overdose", stage > 0 ? 0x9A2A22 : LABEL,
			String.format(Locale.ROOT, "%.1f", mind.getFloat("Grams")), ConfigArgs.synced(Config.OVERDOSE_WINDOW_MINUTES),
			number(ConfigArgs.synced(Config.OVERDOSE_THRESHOLD_GRAMS)),
			number(ConfigArgs.synced(MindConfig.OVERDOSE_STAGE2_GRAMS)), number(ConfigArgs.synced(MindConfig.OVERDOSE_STAGE3_GRAMS)));
		if (stage > 0)
			this.key("stage." + stage, 0x9A2A22);

		this.key("insight", LABEL, ClientMagicData.insight(), Insight.cap(Minecraft.getInstance().player));
		this.y += 3;
		this.key("perception", LABEL);
		// Items, mobs and ruins count as reached at or above their kaif threshold; the mirror is
		// reached at or below its threshold.
		this.perceive("perception.items", "perceived_items", value >= ConfigArgs.synced(Config.SCAN_KAIF_ITEM), ConfigArgs.synced(Config.SCAN_KAIF_ITEM));
		this.perceive("perception.mobs", "perceived_mobs", value >= ConfigArgs.synced(Config.SCAN_KAIF_MOB), ConfigArgs.synced(Config.SCAN_KAIF_MOB));
		this.perceive("perception.ruins", "perceived_ruins", value >= ConfigArgs.synced(MindConfig.PERCEPTION_RUINS), ConfigArgs.synced(MindConfig.PERCEPTION_RUINS));
		this.perceive("perception.mirror", "mirror_seen", value <= ConfigArgs.synced(MindConfig.PERCEPTION_MIRROR), ConfigArgs.synced(MindConfig.PERCEPTION_MIRROR));
	}

	/** A perception line, shown as unknown until its flag has been set. */
	private void perceive(String label, String flag, boolean reached, int threshold) {
		// Until the flag is set, a generic unknown line replaces both the label and the threshold.
		if (!ClientMind.flag(flag)) {
			this.key("perception.unknown", MUTED);
			return;
		}

		this.key(label, reached ? GOOD : MUTED, threshold);
	}

	private void tolerance() {
		this.key("tolerance.rule", MUTED, ConfigArgs.synced(MindConfig.TOLERANCE_SESSION_GRAMS),
			ConfigArgs.synced(MindConfig.TOLERANCE_PER_SESSION), ConfigArgs.synced(MindConfig.TOLERANCE_DECAY_PER_HOUR));
		this.y += 2;

		CompoundTag tolerance = ClientMind.data().getCompound("Tolerance");
		// The cap is at least 1, so the bar fraction never divides by zero.
		int cap = Math.max(1, ConfigArgs.synced(MindConfig.TOLERANCE_CAP));
		int column = this.width / 2;
		int top = this.y;
		// Flavours fill two columns from top to bottom, and rows rounds up. With 7 flavours there
		// are 4 rows, and index 4 starts the right column at row 0.
		int rows = (PlayerFlavorPreferenceData.FLAVORS.size() + 1) / 2;
		for (int i = 0; i < PlayerFlavorPreferenceData.FLAVORS.size(); i++) {
			String flavor = PlayerFlavorPreferenceData.FLAVORS.get(i);
			int x = this.left + i / rows * column;
			int rowY = top + i % rows * 12;
			int value = tolerance.getInt(flavor);
			boolean tried = ClientTobaccoData.getTriedFlavors().contains(flavor);

			// The name is clipped to leave 50 pixels at the column's right for the 30-pixel bar
			// and the number after it.
			String name = this.font.plainSubstrByWidth(Component.translatable("quasium.flavor." + flavor).getString(), column - 50);
			this.graphics.drawString(this.font, name, x, rowY, tried ? LABEL : MUTED, false);
			GuiBars.bar(this.graphics, BossEvent.BossBarColor.PURPLE, x + column - 46, rowY + 2, 30, value / (float)cap);
			this.graphics.drawString(this.font, String.valueOf(value), x + column - 14, rowY, LABEL, false);
		}
		// The grid is drawn at fixed offsets, so the cursor jumps past all its rows at once.
		this.y = top + rows * 12;
	}

	private void zone() {
		int tier = ClientZoneData.tier();
		this.key("zone", LABEL,
			tier == 0 ? Component.translatable("quasium.kaifometer.zone.none") : Component.translatable("quasium.zone.tier." + tier));
		if (tier > 0)
			this.key("zone.effects." + tier, MUTED);

		this.y += 3;
		String school = ClientMind.school();
		this.key("school", LABEL,
			school.isEmpty() ? Component.translatable("quasium.kaifometer.none") : Component.translatable("quasium.research.school." + school));

		this.perks();

		// Without a loaded level, now is 0 and the timers are compared against the stored values
		// as they are.
		long now = Minecraft.getInstance().level == null ? 0L : Minecraft.getInstance().level.getGameTime();
		long cursed = ClientMind.data().getLong("CursedUntil") - now;
		if (cursed > 0L)
			this.key("cursed", 0x9A2A22, cursed / 1200L + 1L, ConfigArgs.synced(MindConfig.GHOST_CURSE_MULTIPLIER));

		if (ClientMind.data().getLong("InspiredUntil") > now)
			this.key("inspired", GOOD, ConfigArgs.synced(MindConfig.INSPIRATION_PCT));

		long enlightened = ClientMind.data().getLong("EnlightenedAgainAt") - now;
		// Both keys get the same arguments: the minutes left and the hold time in seconds.
		this.key(enlightened > 0L ? "enlightenment.wait" : "enlightenment.ready", MUTED,
			enlightened / 1200L + 1L, ConfigArgs.synced(MindConfig.ENLIGHTENMENT_HOLD_SECONDS));
	}

	private void stats() {
		CompoundTag stats = ClientMind.data().getCompound("Stats");
		for (DeferredHolder<ResourceLocation, ResourceLocation> entry : MindStats.ALL) {
			String key = entry.getId().getPath();
			int value = stats.getInt(key);
			// grams_smoked is stored in tenths of a gram, so 125 shows as 12.5.
			Object shown = key.equals("grams_smoked")
				? String.format(Locale.ROOT, "%.1f", value / 10.0F)
				: value;
			this.text(Component.translatable("stat.quasium." + key).append(": " + shown), LABEL);
			this.y += 2;
		}
	}

	private void passport() {
		int value = ClientKaifData.getKaifValue();
		// The name is blank when no player is loaded.
		this.key("name", LABEL, Minecraft.getInstance().player == null ? "" : Minecraft.getInstance().player.getGameProfile().getName());
		this.key("rank", LABEL, Component.translatable(KaifAbilitiesHandler.getKaifRank(value).translationKey()));

		String school = ClientMind.school();
		this.key("school", LABEL,
			school.isEmpty() ? Component.translatable("quasium.kaifometer.none") : Component.translatable("quasium.research.school." + school));
		this.key("researched", LABEL, ClientMind.strings("Research").size(), ClientMind.strings("Perks").size());
		this.key("tried", LABEL, ClientMind.data().getInt("Tried"), PlayerFlavorPreferenceData.FLAVORS.size());

		this.y += 3;
		this.key("titles", LABEL);
		Set<String> earned = ClientMind.strings("Titles");
		for (Titles title : Titles.values()) {
			boolean has = earned.contains(title.id());
			this.row(MindIcons.title(title), has,
				Component.translatable("quasium.title." + title.id()),
				has ? 0xB8860B : MUTED,
				has ? null : Component.translatable("quasium.title." + title.id() + ".how", titleGoal(title)));
		}
	}

	/** The goal number shown in a title's hint, or an empty string when it has none. */
	private static Object titleGoal(Titles title) {
		// Only two titles have a numeric goal. Every other hint gets an empty string.
		return switch (title) {
			case SOMMELIER -> ConfigArgs.synced(MindConfig.TITLE_SOMMELIER_FLAVORS);
			case IRON_LUNGS -> ConfigArgs.synced(MindConfig.TITLE_IRON_LUNGS_PUFFS);
			default -> "";
		};
	}

	private void dreams() {
		CompoundTag dreams = ClientMind.data().getCompound("Dreams");
		this.key("dreams.rule", MUTED, ConfigArgs.synced(MindConfig.DREAM_KAIF), ConfigArgs.synced(MindConfig.NIGHTMARE_KAIF));
		if (ClientMind.data().getBoolean("DreamDraught"))
			this.key("dreams.draught", GOOD);

		this.y += 2;
		for (DreamOutcome outcome : DreamOutcome.values()) {
			// Counts are keyed by outcome id. A missing key reads as 0 and dims the row.
			int count = dreams.getInt(outcome.id());
			this.row(MindIcons.dream(outcome), count > 0,
				outcome.title().copy().append(" x" + count), count > 0 ? LABEL : MUTED,
				Component.translatable("quasium.dream." + outcome.id() + ".what"));
		}

		// Nightmares are counted under their own key beside the outcomes, and the title turns red
		// once there has been one.
		int nightmares = dreams.getInt("nightmares");
		this.row(MindIcons.NIGHTMARE, nightmares > 0,
			Component.translatable("quasium.dream.nightmare").append(" x" + nightmares), nightmares > 0 ? 0x9A2A22 : MUTED, null);
	}

	/** The owned/total perk count and a grid of perk icons with a tooltip per slot. */
	private void perks() {
		Set<String> earned = ClientMind.strings("Perks");
		Perk[] perks = Perk.values();
		// The count reads as owned over total, for example 3/12.
		this.key("perks", LABEL, Arrays.stream(perks).filter(perk -> earned.contains(perk.id())).count() + "/" + perks.length);

		// There is at least one column, so a narrow page does not divide by zero; a 100-pixel page
		// fits 5 slots of 18.
		int columns = Math.max(1, this.width / SLOT);
		for (int i = 0; i < perks.length; i++) {
			Perk perk = perks[i];
			boolean has = earned.contains(perk.id());
			int x = this.left + i % columns * SLOT;
			int rowY = this.y + i / columns * SLOT;

			this.graphics.blitSprite(SLOT_SPRITE, x, rowY, SLOT, SLOT);
			this.icon(MindIcons.perk(perk), x + 1, rowY + 1, has);
			// The tooltip goes to the current screen for its next render pass, not to this
			// scissored draw, so it is not clipped to the page.
			if (this.hovered(x, rowY))
				hint(Component.translatable("quasium.perk." + perk.id()).withStyle(has ? ChatFormatting.WHITE : ChatFormatting.GRAY));
		}
		// Rows round up: 12 perks in 5 columns take 3 rows, which is 54 pixels plus a 3-pixel gap.
		this.y += (perks.length + columns - 1) / columns * SLOT + 3;
	}

	// ── Shared widgets ──────────────────────────────────────────────────────────

	/** One icon row: a title in full, with its note (if any) wrapped under it. */
	private void row(ResourceLocation sprite, boolean lit, Component title, int titleColor, @Nullable Component note) {
		// Title and note wrap to the width left after the 20-pixel icon column. The split result
		// is copied into a new list so the note lines can be appended.
		List<FormattedCharSequence> lines = new ArrayList<>(this.font.split(title, this.width - INDENT));
		int titleLines = lines.size();
		if (note != null)
			lines.addAll(this.font.split(note, this.width - INDENT));

		// A row is at least one icon high, and the icon and the text block are both centred in it.
		// Two lines (20 pixels) put the icon at +2 and the text at +1; one line gives height 16
		// and puts the text at +4.
		int height = Math.max(ICON, lines.size() * LINE);
		this.icon(sprite, this.left, this.y + (height - ICON) / 2, lit);
		int textY = this.y + (height - lines.size() * LINE) / 2 + 1;
		for (int i = 0; i < lines.size(); i++)
			this.graphics.drawString(this.font, lines.get(i), this.left + INDENT, textY + i * LINE, i < titleLines ? titleColor : MUTED, false);

		this.y += height + 3;
	}

	/** A 16px sprite at (x, top), dimmed and faded when not lit. */
	private void icon(ResourceLocation sprite, int x, int top, boolean lit) {
		if (!lit) {
			// Blending is turned on so LOCKED_ALPHA actually makes the sprite see-through.
			RenderSystem.enableBlend();
			this.graphics.setColor(LOCKED, LOCKED, LOCKED, LOCKED_ALPHA);
		}
		this.graphics.blitSprite(sprite, x, top, ICON, ICON);
		// The colour is reset after every icon, lit or not, so later drawing is not tinted.
		this.graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	private boolean hovered(int x, int top) {
		return this.cursorX >= x && this.cursorX < x + SLOT
			&& this.cursorY >= top && this.cursorY < top + SLOT
			&& this.graphics.containsPointInScissor(this.cursorX, this.cursorY);
	}

	private static void hint(Component tooltip) {
		Screen screen = Minecraft.getInstance().screen;
		if (screen != null)
			screen.setTooltipForNextRenderPass(tooltip);
	}

	/** Joins components with commas. */
	private static Component join(List<Component> parts) {
		return ComponentUtils.formatList(parts, Component.literal(", "));
	}

	/** A threshold as it reads in the config: 2, not 2.0. */
	private static String number(double value) {
		// Whole values print without a fraction: 2.0 gives "2", while 2.5 stays "2.5".
		return value == Math.rint(value) ? String.valueOf((long)value) : String.valueOf(value);
	}
}
