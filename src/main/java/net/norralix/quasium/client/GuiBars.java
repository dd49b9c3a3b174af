package net.norralix.quasium.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Shared drawing helpers for on-screen meters: boss-bar strips, furnace widgets and
 * tiled fills from the bottom up.
 */
public final class GuiBars {

    /** The thin shape a vanilla boss-bar strip draws at. */
    public static final int THICKNESS = 5;

    /** Square size of a furnace flame meter. */
    public static final int FLAME = 14;

    /** Footprint of furnace's progress arrow. */
    public static final int ARROW_W = 24;
    public static final int ARROW_H = 16;

    /**
     * Pixel width of a boss-bar strip sprite; span takes its caps from columns 0 and 181.
     */
    private static final int SPRITE_LENGTH = 182;

    /** Size of one tile drawn from the source textures below. */
    private static final int TILE = 16;

    /** Vanilla's default water tint. */
    private static final int WATER_COLOR = 0x3F76E4;

    private static final ResourceLocation FURNACE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final ResourceLocation LIT =
            ResourceLocation.withDefaultNamespace("container/furnace/lit_progress");
    private static final ResourceLocation BURN =
            ResourceLocation.withDefaultNamespace("container/furnace/burn_progress");
    private static final ResourceLocation WATER =
            ResourceLocation.withDefaultNamespace("block/water_still");
    private static final ResourceLocation SMOKE =
            ResourceLocation.fromNamespaceAndPath("quasium", "textures/block/note_jar_smoke.png");

    private GuiBars() {}

    /** {@link #track} then {@link #fill} — a whole strip at {@code fill}. */
    public static void bar(GuiGraphics gg, BossEvent.BossBarColor color, int x, int y, int length, float fill) {
        track(gg, color, x, y, length);
        // Fill is clamped to 0..1, so a length of 100 at fill 0.5 fills 50 pixels.
        fill(gg, color, x, y, 0, Math.round(length * Mth.clamp(fill, 0f, 1f)));
    }

    /** The empty strip. */
    public static void track(GuiGraphics gg, BossEvent.BossBarColor color, int x, int y, int length) {
        span(gg, sprite(color, "background"), x, y, 0, length);
    }

    /** The filled part of the strip, from {@code from} to {@code to}. */
    public static void fill(GuiGraphics gg, BossEvent.BossBarColor color, int x, int y, int from, int to) {
        span(gg, sprite(color, "progress"), x, y, from, to);
    }

    /** A furnace flame, lighting with {@code fill}. */
    public static void flame(GuiGraphics gg, int x, int y, float fill) {
        gg.blit(FURNACE, x, y, 56, 36, FLAME, FLAME);
        if (fill <= 0f) {
            return;
        }
        // Any positive fill lights 1 to 14 rows from the bottom. Fill 0.5 gives ceil(6.5) + 1 = 8
        // rows.
        int lit = Mth.ceil(Math.min(fill, 1f) * 13.0F) + 1;
        gg.blitSprite(LIT, 14, 14, 0, 14 - lit, x, y + FLAME - lit, FLAME, lit);
    }

    /** Furnace's progress arrow, filling left to right with {@code fill}. */
    public static void arrow(GuiGraphics gg, int x, int y, float fill) {
        gg.blit(FURNACE, x, y, 79, 34, ARROW_W, ARROW_H);
        // Rounded up, so any positive fill shows at least one column.
        int width = Mth.ceil(Mth.clamp(fill, 0f, 1f) * ARROW_W);
        if (width > 0) {
            gg.blitSprite(BURN, ARROW_W, ARROW_H, 0, 0, x, y, width, ARROW_H);
        }
    }

    /** Tinted water from the block atlas, tiled up from the bottom. */
    public static void water(GuiGraphics gg, int x, int y, int w, int h, float fill) {
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(WATER);
        // Atlas size is recovered from the sprite's pixel size over its UV span. A 16 px sprite
        // spanning 1/64 of U gives 1024.
        int aw = Math.round(sprite.contents().width() / (sprite.getU1() - sprite.getU0()));
        int ah = Math.round(sprite.contents().height() / (sprite.getV1() - sprite.getV0()));
        tint(gg, WATER_COLOR);
        // The sprite's top-left corner in atlas pixels.
        tiles(gg, sprite.atlasLocation(), Math.round(sprite.getU0() * aw), Math.round(sprite.getV0() * ah),
                aw, ah, x, y, w, h, fill);
        // The tint is reset, or later draws would stay tinted.
        gg.setColor(1f, 1f, 1f, 1f);
    }

    /** Tinted smoke, tiled up from the bottom. */
    public static void smoke(GuiGraphics gg, int x, int y, int w, int h, float fill, int tint) {
        tint(gg, tint);
        tiles(gg, SMOKE, 0, 0, TILE, TILE, x, y, w, h, fill);
        gg.setColor(1f, 1f, 1f, 1f);
    }

    /** A fraction as a whole percentage. */
    public static int percent(float fraction) {
        return Math.round(Mth.clamp(fraction, 0f, 1f) * 100.0F);
    }

    public static void tint(GuiGraphics gg, int color) {
        // Takes 0xRRGGBB and ignores any alpha bits, so the result is always opaque. 0x3F76E4
        // gives 63/255, 118/255 and 228/255.
        gg.setColor(((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F, (color & 0xFF) / 255F, 1f);
    }

    /** A strip sprite, by the colour name {@link BossEvent.BossBarColor} keys it under. */
    private static ResourceLocation sprite(BossEvent.BossBarColor color, String part) {
        return ResourceLocation.withDefaultNamespace("boss_bar/" + color.getName() + "_" + part);
    }

    /** The strip from {@code x + from} to {@code x + length}, with the sprite's end columns as caps. */
    private static void span(GuiGraphics gg, ResourceLocation sprite, int x, int y, int from, int length) {
        // Under 2 pixels leaves no room for both caps, so nothing is drawn. This also covers from
        // >= length.
        if (length - from < 2) {
            return;
        }
        gg.blitSprite(sprite, SPRITE_LENGTH, THICKNESS, 0, 0, x + from, y, 1, THICKNESS);
        // The middle is read from sprite columns from + 1 onward, so a partial fill shows the same
        // pixels a full strip has there.
        gg.blitSprite(sprite, SPRITE_LENGTH, THICKNESS, from + 1, 0, x + from + 1, y, length - from - 2, THICKNESS);
        gg.blitSprite(sprite, SPRITE_LENGTH, THICKNESS, SPRITE_LENGTH - 1, 0, x + length - 1, y, 1, THICKNESS);
    }

    /** Tiles up from the bottom of the box, lowest rows first. */
    private static void tiles(GuiGraphics gg, ResourceLocation texture, int u, int v, int aw, int ah,
                              int x, int y, int w, int h, float fill) {
        // Filled height in pixels. A partial top tile shows only its lower rows. With h 50 and
        // fill 0.5 the fill is 25: one full tile, then 9 rows.
        int level = Math.round(h * Mth.clamp(fill, 0f, 1f));
        for (int row = 0; row < level; row += TILE) {
            int visible = Math.min(TILE, level - row);
            for (int column = 0; column < w; column += TILE) {
                // The last column is clipped to the box width.
                int visibleW = Math.min(TILE, w - column);
                gg.blit(texture, x + column, y + h - row - visible, u, v + TILE - visible,
                        visibleW, visible, aw, ah);
            }
        }
    }
}
