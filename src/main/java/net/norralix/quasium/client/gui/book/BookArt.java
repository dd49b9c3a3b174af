package net.norralix.quasium.client.gui.book;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.client.QuasiumClientConfig;

/**
 * The book's shared art: the palette it draws from, the sprites it borrows,
 * and the inventory-slot, fold and tab geometry it shares with vanilla.
 */
public final class BookArt {
    /** Vanilla's padlock. */
    public static final ResourceLocation LOCK = ResourceLocation.withDefaultNamespace("container/cartography_table/locked");
    /** Vanilla's scroll bar handle. */
    public static final ResourceLocation SCROLLER = ResourceLocation.withDefaultNamespace("widget/scroller");

    /**
     * The mod's own arrow sprite, drawn at ARROW_W by ARROW_H.
     */
    public static final ResourceLocation ARROW =
            ResourceLocation.fromNamespaceAndPath("quasium", "book/arrow");
    /** The furnace's lit flame. */
    public static final ResourceLocation FLAME = ResourceLocation.withDefaultNamespace("container/furnace/lit_progress");
    /** Vanilla's recipe book page arrows. */
    public static final ResourceLocation PAGE_FORWARD = ResourceLocation.withDefaultNamespace("recipe_book/page_forward");
    public static final ResourceLocation PAGE_FORWARD_LIT = ResourceLocation.withDefaultNamespace("recipe_book/page_forward_highlighted");
    public static final ResourceLocation PAGE_BACKWARD = ResourceLocation.withDefaultNamespace("recipe_book/page_backward");
    public static final ResourceLocation PAGE_BACKWARD_LIT = ResourceLocation.withDefaultNamespace("recipe_book/page_backward_highlighted");

    /** The padlock's own dimensions. */
    public static final int LOCK_W = 10, LOCK_H = 14;

    /** The frame's border widths at the sides and at the top. */
    public static final int FRAME_SIDE = 9, FRAME_TOP = 18;

    /** Vanilla advancement tab dimensions. */
    public static final int TAB_W = 32, TAB_H = 28;
    /** A tab sits this far outside the frame. */
    public static final int TAB_OVERLAP = 4;

    /** Vanilla's inventory slot: a 16px item in an 18px cell. */
    public static final int SLOT = 18;

    /**
     * Drawn sizes of ARROW and of FLAME, which is square.
     */
    public static final int ARROW_W = 24, ARROW_H = 16;
    public static final int FLAME_SIZE = 14;

    private BookArt() {
    }

    /**
     * Read from the config on every call, so flipping the theme changes the next frame drawn
     * without anything cached here.
     */
    public static BookPalette palette() {
        return QuasiumClientConfig.DARK_BOOK.get() ? BookPalette.DARK : BookPalette.LIGHT;
    }

    /**
     * A vanilla inventory slot's sunken cell: slot grey, the classic dark-top /
     * light-bottom bevel. The item itself must render at ({@code x+1}, {@code y+1}).
     */
    public static void slot(final GuiGraphics graphics, final int x, final int y, final int size) {
        // x2 and y2 are the last pixel column and row inside the cell, because fill's end
        // coordinates are exclusive. With size 18 at (0,0), the dark top row covers x 0..16 and
        // the white right column covers x 17. The top-right and bottom-left corner pixels stay
        // slot grey.
        final int x2 = x + size - 1;
        final int y2 = y + size - 1;
        graphics.fill(x, y, x + size, y + size, 0xFF8B8B8B);
        graphics.fill(x, y, x2, y + 1, 0xFF373737);
        graphics.fill(x, y, x + 1, y2, 0xFF373737);
        graphics.fill(x + 1, y2, x + size, y2 + 1, 0xFFFFFFFF);
        graphics.fill(x2, y + 1, x2 + 1, y2 + 1, 0xFFFFFFFF);
    }

    /** Shades an icon over with the palette's locked tint, drawn above the item. */
    public static void shadeIcon(final GuiGraphics graphics, final int x, final int y) {
        graphics.pose().pushPose();
        // Lifts the fill in z so it covers an item already drawn at the same spot rather than
        // hiding behind it.
        graphics.pose().translate(0.0F, 0.0F, 200.0F);
        graphics.fill(x, y, x + 16, y + 16, palette().lockedShade());
        graphics.pose().popPose();
    }

    /**
     * One translucent black per pixel column, symmetric, alpha peaking at the middle entry.
     */
    private static final int[] FOLD = {
            0x0C000000, 0x16000000, 0x22000000, 0x2E000000, 0x22000000, 0x16000000, 0x0C000000
    };

    /** The page's central fold: a shallow crease of shadow, darkest in the middle. */
    public static void fold(final GuiGraphics graphics, final int centreX, final int top, final int bottom) {
        // Centres the crease. With 7 entries, x = centreX - 3, so entry 3, the darkest, lands on
        // centreX.
        final int x = centreX - FOLD.length / 2;
        for (int i = 0; i < FOLD.length; i++) {
            graphics.fill(x + i, top, x + i + 1, bottom, FOLD[i]);
        }
    }

    /** The vanilla advancement tab sprite a category tab occupies. */
    public static void tab(final GuiGraphics graphics, final int x, final int y,
                           final boolean right, final boolean first, final boolean selected) {
        // For example, left, first and selected gives "advancements/tab_left_top_selected". Every
        // combination must name an existing vanilla sprite.
        final String name = "advancements/tab_" + (right ? "right_" : "left_")
                + (first ? "top" : "middle") + (selected ? "_selected" : "");
        graphics.blitSprite(ResourceLocation.withDefaultNamespace(name), x, y, TAB_W, TAB_H);
    }
}
