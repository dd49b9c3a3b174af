/*
 * Lays out and hit-tests the book's category tabs. Research categories sit on the right edge of
 * the frame and the rest on the left, each stacked 28 pixels apart by its position in
 * ProgressionCategory.side. render and at share the same x, left and y geometry, so clicks match
 * the drawn tabs. Both skip tabs that BookResearch hides, and place must set the frame before
 * either is used. Each tooltip adds an unlocked-out-of-total count, computed with the predicate
 * supplied at construction, except for patch notes.
 */
package net.norralix.quasium.client.gui;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.client.ClientProgressionData;
import net.norralix.quasium.client.gui.book.BookArt;
import net.norralix.quasium.client.gui.book.BookHover;
import net.norralix.quasium.client.gui.book.BookResearch;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.ProgressionCategory;

/** Category tabs on both sides of the book in enum order; progress counts live in the tooltips. */
final class BookTabs {
    private static final int PROGRESS_COLOR = 0xA0A0A0;

    /**
     * Used only for the unlocked count in tooltips.
     */
    private final Predicate<ProgressionArticle> unlocked;
    private int frameX, frameY, frameW;

    BookTabs(Predicate<ProgressionArticle> unlocked) {
        this.unlocked = unlocked;
    }

    void place(int frameX, int frameY, int frameW) {
        this.frameX = frameX;
        this.frameY = frameY;
        this.frameW = frameW;
    }

    void render(GuiGraphics graphics, BookHover hover, ProgressionCategory selected) {
        for (ProgressionCategory tab : ProgressionCategory.values()) {
            if (!BookResearch.tabVisible(tab)) continue;
            int x = x(tab);
            int y = y(tab);
            // A tab at frameY is the top one on its side, which BookArt is told about separately.
            BookArt.tab(graphics, x, y, tab.research(), y == frameY, tab == selected);
            graphics.renderFakeItem(new ItemStack(BuiltInRegistries.ITEM.get(tab.icon())),
                    x + (tab.research() ? 6 : 10), y + 6);
            // The hover area is the 28 by 28 square starting at left(tab), the same square at()
            // tests.
            hover.text(left(tab), y, 28, 28, tooltip(tab));
        }
    }

    Optional<ProgressionCategory> at(double mouseX, double mouseY) {
        for (ProgressionCategory tab : ProgressionCategory.values()) {
            if (BookResearch.tabVisible(tab)
                    && mouseX >= left(tab) && mouseX < left(tab) + 32 - 4
                    && mouseY >= y(tab) && mouseY < y(tab) + 28) return Optional.of(tab);
        }
        return Optional.empty();
    }

    private int x(ProgressionCategory tab) {
        // Each 32-pixel tab overlaps the frame by 4 pixels. With frameX 100 and frameW 200, a
        // right tab starts at 296 and a left tab spans 72 to 104.
        return tab.research() ? frameX + frameW - 4 : frameX - 32 + 4;
    }

    /** Left edge of the tab's hover and click area. */
    private int left(ProgressionCategory tab) {
        // For right tabs the 4-pixel overlap is skipped, so with the example above the hit area
        // starts at 300, the frame's edge; left tabs start at x itself.
        return x(tab) + (tab.research() ? 4 : 0);
    }

    private int y(ProgressionCategory tab) {
        return frameY + ProgressionCategory.side(tab.research()).indexOf(tab) * 28;
    }

    private Component tooltip(ProgressionCategory tab) {
        // Patch notes show only their name, with no progress count.
        if (tab == ProgressionCategory.PATCH_NOTES) return Component.translatable(tab.translationKey());
        // Secret and hidden articles are left out; both counts come from this one filtered list,
        // so the open count never exceeds the total.
        List<ProgressionArticle> inTab = ClientProgressionData.getArticles().values().stream()
                .filter(candidate -> ProgressionBookScreen.categoryOf(candidate) == tab
                        && !candidate.isSecret() && BookResearch.visible(candidate))
                .toList();
        long open = inTab.stream().filter(unlocked).count();
        return Component.translatable(tab.translationKey()).append("\n")
                .append(Component.translatable("quasium.progression.category_progress",
                        open, inTab.size()).withColor(PROGRESS_COLOR));
    }
}
