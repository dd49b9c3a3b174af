/*
 * Draws and drives the scrollable article list of the progression book screen. The screen supplies
 * the listed articles and the current selection, and the pane reports clicks back through
 * screen.select. The pane's own state is its bounds, set by place, and a scroll offset holding the
 * index of the top visible row. Every path that changes that offset clamps it to [0, maxScroll],
 * where maxScroll is the list size minus the number of whole 18-pixel rows that fit in the height.
 * Clicking the scrollbar starts a drag that mouseDragged follows until mouseReleased. Rows show an
 * item icon and a title truncated with an ellipsis; locked articles also get a shaded icon and a
 * lock.
 */
package net.norralix.quasium.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.client.gui.book.BookArt;
import net.norralix.quasium.client.gui.book.BookHover;
import net.norralix.quasium.client.gui.book.BookResearch;
import net.norralix.quasium.progression.ProgressionArticle;

final class BookListPane {
    private static final int ROW = 18;
    private static final int SCROLLBAR = 6;
    private static final int ICON_X = 4;
    private static final int TEXT_X = 23;
    private static final String ELLIPSIS = "...";

    private final ProgressionBookScreen screen;
    /**
     * Zero until place is called, so rows() reports its minimum of 1.
     */
    private int x, y, width, height;
    /**
     * Index of the article drawn in the top row.
     */
    private int scroll;
    /**
     * Set only by a click on the scrollbar and cleared on release; while set, drags move the list.
     */
    private boolean dragging;

    BookListPane(ProgressionBookScreen screen) {
        this.screen = screen;
    }

    void place(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Scrolls the row at the given index into view. */
    void reveal(int index) {
        // Example with 5 rows and scroll 3: index 10 is at or past row 8, so scroll becomes 10 - 5
        // + 1 = 6 and rows 6 to 10 are visible. A negative index skips the first branch and is
        // clamped.
        if (index >= 0 && index < scroll) scroll = index;
        if (index >= scroll + rows()) scroll = index - rows() + 1;
        scroll = Mth.clamp(scroll, 0, maxScroll());
    }

    void step(int direction) {
        List<ProgressionArticle> listed = screen.listed();
        if (listed.isEmpty()) return;
        // indexOf gives -1 when the selection is not listed, so a step of +1 lands on the first
        // article and -1 is clamped to 0.
        int index = Mth.clamp(listed.indexOf(screen.selected()) + direction, 0, listed.size() - 1);
        choose(listed.get(index));
        reveal(index);
    }

    void render(GuiGraphics graphics, Font font, BookHover hover) {
        List<ProgressionArticle> listed = screen.listed();
        int right = textRight();
        for (int row = 0; row < rows() && scroll + row < listed.size(); row++) {
            ProgressionArticle article = listed.get(scroll + row);
            int rowY = y + row * ROW;
            boolean open = screen.isUnlocked(article);
            if (article == screen.selected()) {
                graphics.fill(x, rowY, right, rowY + ROW, BookArt.palette().rowSelected());
                graphics.fill(x, rowY, x + 2, rowY + ROW, BookArt.palette().marker());
            } else if (hover.over(x, rowY, right - x, ROW)) {
                graphics.fill(x, rowY, right, rowY + ROW, BookArt.palette().rowHover());
            }
            // A missing or unparseable icon string leaves the row without an icon.
            ResourceLocation icon = article.getIcon() == null ? null : ResourceLocation.tryParse(article.getIcon());
            if (icon != null) {
                graphics.renderFakeItem(new ItemStack(BuiltInRegistries.ITEM.get(icon)), x + ICON_X, rowY + 1);
            }
            // Locked rows keep their title but get a shaded icon and a lock.
            int textEnd = right - 2;
            if (!open) {
                BookArt.shadeIcon(graphics, x + ICON_X, rowY + 1);
                // Reserves 13 pixels at the right for the lock, drawn 3 pixels after the shortened
                // text end.
                textEnd -= 13;
                graphics.blitSprite(BookArt.LOCK, textEnd + 3, rowY + 2, 10, 14);
            }
            Component title = BookResearch.listTitle(article);
            String full = title.getString();
            int room = textEnd - (x + TEXT_X);
            // When the title is too wide, it is cut to the room left after the ellipsis width, and
            // trailing spaces are stripped so the dots sit right after the text.
            String shown = font.width(full) <= room
                    ? full
                    : font.plainSubstrByWidth(full, room - font.width(ELLIPSIS)).stripTrailing() + ELLIPSIS;
            graphics.drawString(font, shown, x + TEXT_X, rowY + 5,
                    open ? BookArt.palette().title() : BookArt.palette().muted(), false);
            // Truncated titles show in full on hover.
            if (!shown.equals(full)) hover.text(x, rowY, right - x, ROW, title);
        }
        if (maxScroll() > 0) renderScrollbar(graphics);
    }

    private void renderScrollbar(GuiGraphics graphics) {
        int track = rows() * ROW;
        // The handle length is proportional to the visible share, with a minimum of 16 pixels.
        // With 5 rows (a 90-pixel track) and 20 articles, it is 90 * 5 / 20 = 22. It is only drawn
        // when maxScroll > 0, so the list is never empty here.
        int handle = Math.max(16, track * rows() / screen.listed().size());
        int barX = x + width - SCROLLBAR;
        graphics.fill(barX, y, barX + SCROLLBAR, y + track, BookArt.palette().scrollTrack());
        // The handle moves scroll/maxScroll of the free track, which puts it at the bottom when
        // scroll equals maxScroll.
        graphics.blitSprite(BookArt.SCROLLER, barX, y + (track - handle) * scroll / maxScroll(), SCROLLBAR, handle);
    }

    boolean mouseClicked(double mouseX, double mouseY) {
        // The click area ends after the last whole row, while scrolling uses the full height.
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + rows() * ROW) return false;
        if (maxScroll() > 0 && mouseX >= x + width - SCROLLBAR) {
            dragging = true;
            scrollTo(mouseY);
            return true;
        }
        int index = scroll + (int) ((mouseY - y) / ROW);
        if (index < screen.listed().size()) choose(screen.listed().get(index));
        // A click below the last article is still consumed, so it does not pass through to other
        // widgets.
        return true;
    }

    boolean mouseDragged(double mouseY) {
        if (!dragging) return false;
        scrollTo(mouseY);
        return true;
    }

    void mouseReleased() {
        dragging = false;
    }

    boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        if (mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height || amount == 0) return false;
        // Moves one row per wheel event whatever the amount; a positive amount scrolls towards the
        // top.
        scroll = Mth.clamp(scroll - (int) Math.signum(amount), 0, maxScroll());
        return true;
    }

    private void choose(ProgressionArticle article) {
        // Choosing the already selected article plays no page-turn sound.
        if (article == screen.selected()) return;
        screen.select(article);
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
    }

    private void scrollTo(double mouseY) {
        // Maps the pointer's position in the track onto the scroll range. Halfway down with
        // maxScroll 15 gives round(7.5) = 8, and positions outside the track are clamped.
        double fraction = (mouseY - y) / (rows() * ROW);
        scroll = Mth.clamp((int) Math.round(fraction * maxScroll()), 0, maxScroll());
    }

    private int rows() {
        return Math.max(1, height / ROW);
    }

    private int maxScroll() {
        return Math.max(0, screen.listed().size() - rows());
    }

    /** The names stop short when the list scrolls, leaving room for the scrollbar. */
    private int textRight() {
        return x + width - (maxScroll() > 0 ? SCROLLBAR + 3 : 0);
    }
}
