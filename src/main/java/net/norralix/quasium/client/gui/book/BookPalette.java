/*
 * Holds each theme as one record of sprite ids and ARGB colours, so callers read a colour by its
 * role rather than by theme. Two instances exist, light and dark. Each one's toggle sprites name
 * the opposite theme, the one the toggle switches to. Alpha-bearing entries such as rule, row
 * highlights, locked shade and scroll track are translucent overlays, not solid fills.
 */
package net.norralix.quasium.client.gui.book;

import net.minecraft.resources.ResourceLocation;

/**
 * The book's colours and frame sprites, in a light and a dark theme.
 */
public record BookPalette(
        ResourceLocation frame, ResourceLocation toggle, ResourceLocation toggleLit,
        int label, int title, int body, int muted, int accent,
        int rule, int rowSelected, int rowHover, int marker,
        int lockedShade, int scrollTrack, int met, int unmet) {

    /** Dark ink upon parchment. */
    static final BookPalette LIGHT = new BookPalette(
            sprite("frame"),
            sprite("theme_dark"), sprite("theme_dark_lit"),
            0xFF404040, 0xFF1E1E1E, 0xFF363636, 0xFF8C8273, 0xFF7A4A1C,
            0x30000000, 0x338B5A2B, 0x1A8B5A2B, 0xFF8B5A2B,
            0x99FFFAEE, 0x1A000000, 0xFF2E6B2E, 0xFF9A2A22);

    /** Light letters upon a dark page. */
    static final BookPalette DARK = new BookPalette(
            sprite("frame_dark"),
            sprite("theme_light"), sprite("theme_light_lit"),
            0xFFD8CDB8, 0xFFF2E8D5, 0xFFDDD3C2, 0xFF9C9384, 0xFFE0A35C,
            0x30FFFFFF, 0x40E0A35C, 0x20E0A35C, 0xFFE0A35C,
            0x992A2521, 0x1AFFFFFF, 0xFF8FD18F, 0xFFF08A7A);

    /**
     * Every book sprite lives under quasium:book/, so "frame_dark" becomes
     * quasium:book/frame_dark.
     */
    private static ResourceLocation sprite(final String name) {
        return ResourceLocation.fromNamespaceAndPath("quasium", "book/" + name);
    }
}
