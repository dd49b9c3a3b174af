package net.norralix.quasium.mind.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.client.ClientProgressionData;
import net.norralix.quasium.client.RecipeGate;
import net.norralix.quasium.client.gui.book.BookArt;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.progression.ProgressionArticle;

/** How research-locked recipes are presented: hidden while gated, and labelled with the research they need. */
@OnlyIn(Dist.CLIENT)
public final class ResearchLocks {
	public static final int RESERVED_HEIGHT = 22;

	private static final int UNMET = 0xFF9A2A22;
	private static final int MET = 0xFF2E6B2E;

	private ResearchLocks() {}

	/** Whether recipes behind this node are hidden from the local player right now. */
	public static boolean hides(ResourceLocation node) {
		LocalPlayer player = Minecraft.getInstance().player;
		// Recipes are hidden only when a player exists, gating is on for them, and the node is not
		// yet researched. With no player, nothing is hidden.
		return player != null && RecipeGate.gating(player) && !ClientMind.researched(node);
	}

	public static Component needs(ResourceLocation node) {
		return Component.translatable("quasium.research.recipe_needs", title(node));
	}

	/** Tooltip lines: what's needed and where to find it. */
	public static List<Component> tooltip(ResourceLocation node) {
		ProgressionArticle article = ClientProgressionData.getArticles().get(node);
		// An unknown node shows its raw id instead of a category name.
		Component branch = article == null
				? Component.literal(node.toString())
				: Component.translatable("quasium.progression.category." + article.getCategory());
		return List.of(needs(node), Component.translatable("quasium.research.recipe_needs_hint", branch));
	}

	/**
	 * Appends a reference to the research article that teaches this recipe, if there is one.
	 */
	public static List<Component> withTeacher(List<Component> lines, ResourceLocation recipe) {
		// The first research article whose recipe list contains this recipe id wins. If several
		// articles teach it, the iteration order of the article map decides which one.
		Optional<ProgressionArticle> teacher = ClientProgressionData.getArticles().values().stream()
				.filter(article -> article.isResearch() && article.getResearch().recipes().contains(recipe.toString()))
				.findFirst();
		// With no teacher, the caller's own list is returned. Otherwise a copy is extended, so the
		// list passed in is never modified.
		if (teacher.isEmpty()) return lines;
		List<Component> taught = new ArrayList<>(lines);
		taught.add(Component.translatable("quasium.research.recipe_sooner", Component.translatable(teacher.get().getTitle())));
		return taught;
	}

	/** Draws the requirement text, with a lock icon while the research is still missing. */
	public static void draw(GuiGraphics graphics, ResourceLocation node, int x, int y, int width) {
		Font font = Minecraft.getInstance().font;
		boolean met = ClientMind.researched(node);
		int textX = x;
		// The lock takes 13 px (a 10 px icon plus a 3 px gap). The text then wraps in the width
		// that is left.
		if (!met) {
			graphics.blitSprite(BookArt.LOCK, x, y - 2, 10, 14);
			textX += 13;
		}
		int lineY = y;
		for (FormattedCharSequence line : font.split(needs(node), width - (textX - x))) {
			graphics.drawString(font, line, textX, lineY, met ? MET : UNMET, false);
			// Wrapped lines get one extra pixel of spacing.
			lineY += font.lineHeight + 1;
		}
	}

	private static Component title(ResourceLocation node) {
		ProgressionArticle article = ClientProgressionData.getArticles().get(node);
		// If the article is unknown, the raw node id is shown instead of a translated title.
		return article == null ? Component.literal(node.toString()) : Component.translatable(article.getTitle());
	}
}
