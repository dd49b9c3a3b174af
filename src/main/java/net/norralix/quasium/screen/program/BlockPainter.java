package net.norralix.quasium.screen.program;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.norralix.quasium.golem.program.BlockGroup;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.screen.ProgramTableMenu;

import org.jetbrains.annotations.Nullable;

/**
 * The drawing of one block: the colored plate, its row of parts, the
 * resolved places in their sockets. Everything here reads the {@link
 * BlockLayout} of the block; nothing here decides geometry.
 */
public final class BlockPainter {

    /** One plate color per block group, in group order. */
    private static final int[] GROUP_COLORS = {0xFF3B8579, 0xFFB0742E, 0xFF8A4E77, 0xFFA63F35};

    /** Plate color of a locked block. */
    private static final int LOCKED = 0xFF7A7A7A;
    /** Fill of number pills and question hexagons. */
    private static final int PILL = 0xFFEDE6D3;
    private static final int INK = 0xFF35302A;
    /** Socket fill for a place the menu counts as far. */
    private static final int FAR = 0xFFC8392E;
    /**
     * Translucent white laid over the hovered part.
     */
    private static final int HOVER = 0x50FFFFFF;
    /** Veil over a doomed block. */
    private static final int DOOMED = 0x90B02020;
    /** The outline of a mouth where nothing is filled yet. */
    private static final int MOUTH_HINT = 0x60FFFFFF;

    /**
     * Scales a 16 px item to 12 px, the height of a well.
     */
    private static final float ICON = 0.75f;

    /** The shades a plate and everything inked into it are painted in. */
    private record Colors(int base, int light, int dark, int socket) {

        static Colors of(int base) {
            return new Colors(
                base,
                FastColor.ARGB32.lerp(0.35f, base, 0xFFFFFFFF),
                FastColor.ARGB32.lerp(0.45f, base, 0xFF000000),
                FastColor.ARGB32.lerp(0.30f, base, 0xFF000000)
            );
        }

    }

    public enum Look {
        NORMAL,
        LOCKED,
        DOOMED
    }

    private final Font font;
    private final ProgramTableMenu menu;

    public BlockPainter(Font font, ProgramTableMenu menu) {
        this.font = font;
        this.menu = menu;
    }

    public static int groupColor(BlockGroup group) {
        // Indexed by ordinal: GROUP_COLORS needs one entry per group, in declaration order.
        return GROUP_COLORS[group.ordinal()];
    }

    /**
     * @param hovered    the part the cursor rests on, lit; may be null
     * @param mouthHints outline the still empty mouths
     */
    public void paint(GuiGraphics graphics, Placed placed, int originX, int originY, Look look, @Nullable Part hovered, boolean mouthHints) {
        Colors colors = Colors.of(look == Look.LOCKED ? LOCKED : groupColor(placed.block().kind().group()));
        int x = originX + placed.x();
        int y = originY + placed.y();

        plate(graphics, placed, x, y, colors);
        if (mouthHints) { mouthHints(graphics, placed, x, originY); }

        for (Part part : placed.parts()) {
            // Parts hold program-space coordinates like the block, so only the origin is added.
            int partX = originX + part.x();
            int partY = originY + part.y();
            this.part(graphics, placed.block(), part, partX, partY, colors, look == Look.LOCKED);
            if (part == hovered) {
                // The overlay is always 12 px tall from the part's top, whatever the part's kind.
                graphics.fill(partX, partY, partX + part.width(), partY + 12, HOVER);
            }
        }

        if (look == Look.DOOMED) {
            // The veil covers the full height, mouths and bars included.
            graphics.fill(x, y, x + placed.width(), y + placed.height(), DOOMED);
        }
    }

    /**
     * The plate: header row plus, for bracket-shaped blocks, the mouths
     * and the bars under them.
     */
    private void plate(GuiGraphics graphics, Placed placed, int x, int y, Colors colors) {
        int right = x + placed.width();
        int bottom = y + placed.height();
        graphics.fill(x, y, right, y + BlockLayout.ROW, colors.base);
        graphics.fill(x, y, right, y + 1, colors.light);
        graphics.fill(x, y, x + 1, bottom, colors.light);
        // The notches on the top and bottom edges
        graphics.fill(x + 6, y, x + 6 + BlockLayout.ARM, y + 1, colors.dark);
        // The bottom notch is one pixel below the plate, in the 1 px gap the layout leaves under
        // each block.
        graphics.fill(x + 6, bottom, x + 6 + BlockLayout.ARM, bottom + 1, colors.dark);
        if (placed.mouths().isEmpty()) {
            graphics.fill(right - 1, y + 1, right, bottom, colors.dark);
            graphics.fill(x + 1, bottom - 1, right, bottom, colors.dark);
            return;
        }
        // The header's right wall stops at the row, and a thin shadow
        // strip under the row marks the first mouth
        graphics.fill(right - 1, y + 1, right, y + BlockLayout.ROW, colors.dark);
        graphics.fill(x + BlockLayout.ARM, y + BlockLayout.ROW - 1, right - 1, y + BlockLayout.ROW, colors.dark);

        // Mouths are stored in program space; this shift turns them into screen y.
        int shift = y - placed.y();
        for (int index = 0 ; index < placed.mouths().size() ; index++) {
            Placed.Mouth mouth = placed.mouths().get(index);
            // Starts at x + 1 so the light left edge stays visible.
            graphics.fill(x + 1, mouth.top() + shift, x + BlockLayout.ARM, mouth.bottom() + shift, colors.base);
            graphics.fill(x + BlockLayout.ARM - 1, mouth.top() + shift, x + BlockLayout.ARM, mouth.bottom() + shift, colors.dark);
            // A bar runs down to the next mouth's top, so it also backs the else strip. The last
            // bar runs to the block's bottom, covering the foot.
            int barBottom = index + 1 < placed.mouths().size() ? placed.mouths().get(index + 1).top() + shift : bottom;
            bar(graphics, x, mouth.bottom() + shift, right, barBottom, colors);
        }
        graphics.fill(x + 1, bottom - 1, right, bottom, colors.dark);
    }

    /** A bracket bar under a mouth — and the otherwise bar of an if. */
    private static void bar(GuiGraphics graphics, int x, int top, int right, int bottom, Colors colors) {
        graphics.fill(x + 1, top, right, bottom, colors.base);
        graphics.fill(x + BlockLayout.ARM, top, right, top + 1, colors.light);
        // The shadow turns into the top wall of the next mouth and meets
        // the outer wall at the angle
        graphics.fill(x + BlockLayout.ARM, bottom - 1, right - 1, bottom, colors.dark);
        graphics.fill(right - 1, top + 1, right, bottom, colors.dark);
    }

    /** An outline per empty mouth. */
    private static void mouthHints(GuiGraphics graphics, Placed placed, int x, int originY) {
        for (int body = 0 ; body < placed.mouths().size() ; body++) {
            if (!placed.block().bodyOf(body).isEmpty()) { continue; }
            Placed.Mouth mouth = placed.mouths().get(body);
            int top = originY + mouth.top() + 2;
            int left = x + BlockLayout.ARM + 2;
            // Inset 2 px and a fixed 40 px wide; a 12 px mouth gives an 8 px tall outline.
            graphics.renderOutline(left, top, 40, mouth.bottom() - mouth.top() - 4, MOUTH_HINT);
        }
    }

    private void part(GuiGraphics graphics, ProgramBlock block, Part part, int x, int y, Colors colors, boolean locked) {
        switch (part.kind()) {
            case TEXT -> graphics.drawString(this.font, part.text(), x, y + 2, locked ? 0xFFD8D8D8 : 0xFFFFFFFF, true);
            case PILL_TEXT -> graphics.drawString(this.font, part.text(), x, y + 2, INK, false);
            case NUMBER -> {
                graphics.fill(x + 1, y, x + part.width() - 1, y + 12, PILL);
                // Two overlapping fills cut one pixel off each corner.
                graphics.fill(x, y + 1, x + part.width(), y + 12 - 1, PILL);
                graphics.drawString(this.font, part.text(), x + (part.width() - this.font.width(part.text())) / 2 + 1, y + 2, INK, false);
            }
            case CHECK -> hexagon(graphics, x, y, part.width());
            case SOCKET -> this.socket(graphics, block.place(part.corner()), part, x, y, colors);
            case FILTER -> this.filter(graphics, block.filter(), x, y, colors);
        }
    }

    /** The question shape: a stepped hexagon. */
    private static void hexagon(GuiGraphics graphics, int x, int y, int width) {
        graphics.fill(x + 2, y, x + width - 2, y + 12, PILL);
        // Three fills, each 2 px shorter and 1 px wider per side, step the ends into points.
        graphics.fill(x + 1, y + 2, x + width - 1, y + 12 - 2, PILL);
        graphics.fill(x, y + 4, x + width, y + 12 - 4, PILL);
    }

    /** A place socket: the block at the resolved place, or the socket's text. */
    private void socket(GuiGraphics graphics, Optional<MarkedPlace> place, Part part, int x, int y, Colors colors) {
        Level level = Minecraft.getInstance().level;
        // Without a loaded level a place is never far, and the socket shows its text.
        boolean far = place.isPresent() && level != null && this.menu.far(level, place.get());
        well(graphics, x, y, part.width(), far ? FAR : colors.socket, colors);
        if (place.isPresent() && level != null) {
            icon(graphics, placeIcon(level, place.get()), x, y);
            return;
        }
        // Only a widened "here" socket is wider than 12 px; its text is white, a plain socket's is
        // the light shade.
        int ink = part.width() > 12 ? 0xFFFFFFFF : colors.light;
        graphics.drawString(this.font, part.text(), x + (part.width() - this.font.width(part.text())) / 2 + 1, y + 2, ink, false);
    }

    /** A filter slot: the well, and the filter's icon once one is set. */
    private void filter(GuiGraphics graphics, ItemStack filter, int x, int y, Colors colors) {
        well(graphics, x, y, 12, colors.socket, colors);
        if (!filter.isEmpty()) {
            icon(graphics, filter, x, y);
            return;
        }
        // No filter: a small funnel
        for (int row = 0 ; row < 4 ; row++) {
            // Four rows, each one pixel lower and 2 px narrower (8, 6, 4, 2 wide), then a 2 × 3
            // stem.
            graphics.fill(x + 2 + row, y + 3 + row, x + 10 - row, y + 4 + row, colors.light);
        }
        graphics.fill(x + 5, y + 7, x + 7, y + 10, colors.light);
    }

    /** A recessed slot on the plate: where a part that holds something sits. */
    private static void well(GuiGraphics graphics, int x, int y, int width, int fill, Colors colors) {
        graphics.fill(x, y, x + width, y + 12, fill);
        graphics.fill(x, y, x + width, y + 1, colors.dark);
        graphics.fill(x, y, x + 1, y + 12, colors.dark);
    }

    private static void icon(GuiGraphics graphics, ItemStack stack, int x, int y) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(ICON, ICON, 1);
        graphics.renderFakeItem(stack, 0, 0);
        graphics.pose().popPose();
    }

    /** The block standing at the place when it is loaded here, the marker otherwise. */
    private static ItemStack placeIcon(Level level, MarkedPlace place) {
        // The world block is shown only in the same dimension and a loaded chunk. Air, or a block
        // with no item, falls back to the marker.
        if (place.where().dimension() == level.dimension() && level.isLoaded(place.where().pos())) {
            Item item = level.getBlockState(place.where().pos()).getBlock().asItem();
            if (item != Items.AIR) {
                return new ItemStack(item);
            }
        }
        return new ItemStack(ProgramBlocks.PLACE_MARKER.get());
    }

    /** The selection frame around the header row, a pixel out from the plate. */
    public static void highlight(GuiGraphics graphics, Placed placed, int originX, int originY, int color) {
        int x = originX + placed.x() - 1;
        int y = originY + placed.y() - 1;
        // Frames the header row only, not the bodies.
        graphics.renderOutline(x, y, placed.width() + 2, BlockLayout.ROW + 2, color);
    }

    /** The drop mark: a box for an empty mouth, a line for any other spot. */
    public static void insertion(GuiGraphics graphics, Spot spot, int originX, int originY, boolean valid) {
        int x = originX + spot.x();
        int y = originY + spot.y();
        int color = valid ? 0xFFFFFFFF : 0xFFE0453A;
        if (spot.mouth()) {
            // The same 40 × 8 box, inset 2 px, as the mouth outline; any other spot gets a 48 px
            // line with a 1 px shadow under it.
            graphics.fill(x + 2, y + 2, x + 42, y + BlockLayout.MOUTH - 2, valid ? 0xA0FFFFFF : 0xA0E0453A);
        } else {
            graphics.fill(x, y - 1, x + 48, y + 1, color);
            graphics.fill(x, y + 1, x + 48, y + 2, 0x80000000);
        }
    }

}
