/*
 * Keeps a scroll position over a subclass's rows and draws the visible window, with a
 * creative-style scroller sprite to its right. All positions are offsets from the screen corner
 * set by place, so place must run before render or any mouse handler. Every change to first goes
 * through scrollTo, which clamps it and then calls the scrolled hook. The wheel moves one row per
 * notch, and a press on the track starts a drag that lasts until mouseReleased.
 */
package net.norralix.quasium.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * A scrolling list with the creative tab's own scroller beside it - mouse wheel
 * and dragging both work. Subclasses supply the rows; this shares the drawing
 * and the scrolling.
 */
abstract class GolemListPane {
    static final int LEFT = 8;
    static final int TOP = 18;
    static final int WIDTH = 146;
    static final int HEIGHT = 160;

    private static final int TRACK_X = LEFT + WIDTH + 3;
    private static final int TRACK_W = 12;
    private static final int SCROLLER_H = 15;

    private static final ResourceLocation SCROLLER =
            ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller");
    private static final ResourceLocation SCROLLER_OFF =
            ResourceLocation.withDefaultNamespace("container/creative_inventory/scroller_disabled");

    private final int rowHeight;
    protected int left;
    protected int top;
    protected int first;
    private boolean dragging;

    GolemListPane(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    abstract int rowCount();

    abstract void renderRow(GuiGraphics graphics, Font font, int row, int x, int y);

    /** Bases this pane at the screen's top-left corner. */
    void place(int screenLeft, int screenTop) {
        left = screenLeft;
        top = screenTop;
        scrollTo(first);
    }

    int visibleRows() {
        // Integer division: the 160-pixel area holds 8 rows of 20 pixels or 16 rows of 10.
        return HEIGHT / rowHeight;
    }

    int rowY(int slot) {
        return top + TOP + slot * rowHeight;
    }

    /** Always through here, so the rows the pane's buttons mirror follow along. */
    void scrollTo(int row) {
        // With 20 rows and 8 visible the range is 0 to 12; when everything fits it collapses to 0.
        first = Mth.clamp(row, 0, Math.max(0, rowCount() - visibleRows()));
        scrolled();
    }

    void scrolled() {
    }

    void render(GuiGraphics graphics, Font font) {
        for (int slot = 0; slot < visibleRows() && first + slot < rowCount(); slot++) {
            renderRow(graphics, font, first + slot, left + LEFT, rowY(slot));
        }
        int max = rowCount() - visibleRows();
        // The thumb travels HEIGHT - SCROLLER_H = 145 pixels, so first 6 of max 12 puts it 72
        // pixels down.
        int y = top + TOP + (max <= 0 ? 0 : (HEIGHT - SCROLLER_H) * first / max);
        graphics.blitSprite(max <= 0 ? SCROLLER_OFF : SCROLLER, left + TRACK_X, y, TRACK_W, SCROLLER_H);
    }

    boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        // The wheel counts over both the list and the track; a positive amount (wheel up) moves
        // toward the top.
        if (amount == 0 || !inside(mouseX, mouseY, left + LEFT, left + TRACK_X + TRACK_W)) {
            return false;
        }
        scrollTo(first - (int) Math.signum(amount));
        return true;
    }

    boolean mouseClicked(double mouseX, double mouseY) {
        // A drag starts only on the track, and only when there are more rows than fit.
        dragging = rowCount() > visibleRows() && inside(mouseX, mouseY, left + TRACK_X, left + TRACK_X + TRACK_W);
        if (dragging) {
            drag(mouseY);
        }
        return dragging;
    }

    boolean mouseDragged(double mouseY) {
        if (dragging) {
            drag(mouseY);
        }
        return dragging;
    }

    void mouseReleased() {
        dragging = false;
    }

    private boolean inside(double mouseX, double mouseY, int fromX, int toX) {
        return mouseX >= fromX && mouseX < toX && mouseY >= top + TOP && mouseY < top + TOP + HEIGHT;
    }

    private void drag(double mouseY) {
        // Centers the thumb on the cursor: a cursor 80 pixels below the list top gives (80 - 7.5)
        // / 145 = 0.5, which with max 12 scrolls to row 6.
        float share = (float) (mouseY - top - TOP - SCROLLER_H / 2.0) / (HEIGHT - SCROLLER_H);
        scrollTo(Math.round(Mth.clamp(share, 0f, 1f) * (rowCount() - visibleRows())));
    }
}
