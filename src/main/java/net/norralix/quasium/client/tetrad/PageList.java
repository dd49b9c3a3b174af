package net.norralix.quasium.client.tetrad;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCasting;
import net.norralix.quasium.magic.page.PageCompiler;
import net.norralix.quasium.magic.page.PageLabels;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.TetradContents;

import org.jetbrains.annotations.Nullable;

/**
 * The list of pages in the tetrad: one row per page slot, with its number, its name and the dots of the
 * notes it uses. Empty slots are still listed and show a dash.
 */
final class PageList {
    /** Rows never grow taller than this, however few pages there are. */
    private static final int MAX_ROW = 14;
    private static final int RIBBON_W = 5;
    private static final int RIBBON_H = 9;
    /** Translucent highlight laid over a hovered row. */
    private static final int HOVER = 0x30FFFFFF;

    private int left;
    private int top;
    private int width;
    private int height;
    private int rowHeight;
    private int rows;

    void place(int left, int top, int width, int height, int rows) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.rows = rows;
        // Two pixels go to the inset's border, and the max keeps zero rows from dividing by zero.
        // With height 100 and 8 rows each row is 12 tall; with height 200 it would be 24, capped
        // to 14.
        this.rowHeight = Math.min(MAX_ROW, (height - 2) / Math.max(1, rows));
    }

    /** Which row sits under the cursor at this position, or -1. */
    int rowAt(double mouseX, double mouseY) {
        // The 1-pixel border belongs to no row. There is no bottom test: a position below the last
        // row gives an index of rows or more, and the next check rejects it.
        if (mouseX < left + 1 || mouseX >= left + width - 1 || mouseY < top + 1) {
            return -1;
        }
        int index = (int) ((mouseY - top - 1) / rowHeight);
        return index < rows ? index : -1;
    }

    void render(GuiGraphics graphics, Font font, TetradContents contents, int selected, SpellPage draft, int mouseX, int mouseY) {
        graphics.blitSprite(TetradArt.INSET, left, top, width, height);

        int hovered = rowAt(mouseX, mouseY);
        // The number column is as wide as the highest row number plus a 4-pixel gap, so every
        // row's name starts at the same x.
        int numberWidth = font.width(String.valueOf(rows)) + 4;

        for (int row = 0; row < Math.min(rows, contents.size()); row++) {
            int x = left + 1;
            int y = top + 1 + row * rowHeight;
            int w = width - 2;

            if (row == selected) {
                graphics.blitSprite(TetradArt.ROW, x, y, w, rowHeight);
            } else if (row == hovered) {
                graphics.fill(x, y, x + w, y + rowHeight, HOVER);
            }

            // Centres the 8-pixel text height in the row, one pixel lower; a 14-pixel row puts the
            // text 4 below its top.
            int textY = y + (rowHeight - 8) / 2 + 1;
            graphics.drawString(font, String.valueOf(row + 1), x + 2, textY, 0x7A7A7A, false);

            // The selected row shows the working copy instead of the stored page.
            SpellPage page = row == selected ? draft : contents.page(row);

            // Only a stored, non-empty active page earns the ribbon.
            if (row == contents.active() && !contents.page(row).isEmpty()) {
                graphics.blitSprite(TetradArt.RIBBON, x + w - RIBBON_W - 1, y + (rowHeight - RIBBON_H) / 2, RIBBON_W, RIBBON_H);
            }

            if (!named(page)) {
                graphics.drawString(font, "-", x + numberWidth, textY, 0x7A7A7A, false);
            } else {
                Set<NoteType> notes = compiled(page).map(CompiledPage::notes).orElse(Set.of());
                int dotsWidth = TetradArt.dotsWidth(notes);
                // Space left for the name between the number and the dots.
                int room = w - numberWidth - dotsWidth - RIBBON_W - 6;

                // The cut works on the plain string, so any styling of the label is lost here.
                graphics.drawString(font, font.plainSubstrByWidth(label(page).getString(), room), x + numberWidth, textY, 0x404040, false);
                TetradArt.dots(graphics, notes, x + w - RIBBON_W - 3 - dotsWidth, y + (rowHeight - 4) / 2);
            }
        }
    }

    @Nullable
    List<FormattedCharSequence> tooltip(Font font, TetradContents contents, int selected, double mouseX, double mouseY) {
        int row = rowAt(mouseX, mouseY);
        // The selected row never has a tooltip, and other rows describe the stored page, never the
        // draft.
        if (row < 0 || row == selected) {
            return null;
        }
        SpellPage page = contents.page(row);
        if (page.isEmpty()) {
            return null;
        }

        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(label(page).getVisualOrderText());
        // A page that does not compile shows only its label.
        compiled(page).ifPresent(compiled -> lines.addAll(font.split(PageFacts.describe(compiled), 200)));
        return lines;
    }

    static Component label(SpellPage page) {
        return PageLabels.of(PageCasting.label(page));
    }

    /** The page's parts joined with " + ": form, then hearts, then tops; a seal is named as such. */
    static Component composition(SpellPage page) {
        if (page.isSeal()) {
            return Component.translatable("quasium.tetrad.seal");
        }

        MutableComponent parts = PageLabels.form(page.form()).copy();
        page.hearts().forEach(heart -> parts.append(" + ").append(PageLabels.effect(heart)));
        page.tops().forEach(top -> parts.append(" + ").append(PageLabels.top(top)));
        return parts;
    }

    /**
     * A draft with only a name still counts as named, so the dash is left for pages with neither
     * parts nor a name.
     */
    private static boolean named(SpellPage page) {
        return !page.isEmpty() || !page.name().isBlank();
    }

    private static Optional<CompiledPage> compiled(SpellPage page) {
        return PageCompiler.compile(page, 0, null);
    }
}
