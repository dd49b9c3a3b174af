package net.norralix.quasium.client.tetrad;

import java.util.Collection;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.magic.NoteType;

/**
 * Where the tetrad keeps its art, and the little shared bits of it: the ink
 * and top colors, and the slot and button sizes that every grid in here lays
 * out by. Kept together so the screen and the picker can not drift out of
 * step.
 */
public final class TetradArt {
    /**
     * Every sprite lives under the quasium namespace, in tetrad/.
     */
    public static final ResourceLocation PANEL = sprite("panel");
    public static final ResourceLocation INSET = sprite("inset");
    public static final ResourceLocation SLOT = sprite("slot");
    public static final ResourceLocation SLOT_HOVER = sprite("slot_hover");
    public static final ResourceLocation SLOT_PICKED = sprite("slot_picked");
    public static final ResourceLocation SLOT_LOCKED = sprite("slot_locked");
    public static final ResourceLocation ROW = sprite("row");
    public static final ResourceLocation RIBBON = sprite("ribbon");
    public static final ResourceLocation REMOVE = sprite("remove");
    public static final ResourceLocation LOCK = sprite("lock");
    public static final ResourceLocation SEAL = sprite("seal");
    public static final ResourceLocation WHEEL_SLOT = sprite("wheel_slot");
    public static final ResourceLocation WHEEL_SLOT_HOVER = sprite("wheel_slot_hover");
    public static final ResourceLocation WHEEL_SLOT_EMPTY = sprite("wheel_slot_empty");
    public static final ResourceLocation WHEEL_HUB = sprite("wheel_hub");

    /**
     * Everything in the tetrad UI is laid out on this grid.
     */
    public static final int ICON = 16;
    /**
     * A 20 px cell around a 16 px icon leaves the 2 px border that icons are drawn inside, at +2.
     */
    public static final int CELL = 20;

    /**
     * The colors it is drawn in.
     */
    public static final int INK = 0x404040;
    public static final int DIM = 0x7A7A7A;
    public static final int WARN = 0xA8232A;
    /**
     * Also the color for any top without an accent of its own.
     */
    public static final int OVERFLOW = 0xD9A441;

    /**
     * Accent color per top.
     */
    private static final Map<String, Integer> TOP_COLORS = Map.of(
            "power", 0xE05A3A,
            "breadth", 0x5AA6E0,
            "reach", 0x7FD0A0,
            "length", 0xC9A0FF);

    private TetradArt() {
    }

    /**
     * Part sprites sit under form/, effect/ and top/, named by page id.
     */
    public static ResourceLocation form(String id) {
        return sprite("form/" + id);
    }

    public static ResourceLocation effect(String id) {
        return sprite("effect/" + id);
    }

    public static ResourceLocation top(String id) {
        return sprite("top/" + id);
    }

    public static int topColor(String top) {
        // A top id that is not in the map gets OVERFLOW.
        return TOP_COLORS.getOrDefault(top, OVERFLOW);
    }

    /**
     * Draws each note as a little colored square with a black border, one
     * next to the other.
     *
     * @param graphics screen draw call
     * @param notes kinds to draw
     * @param x left edge
     * @param y top edge
     */
    public static void dots(GuiGraphics graphics, Collection<NoteType> notes, int x, int y) {
        int at = x;
        for (NoteType note : notes) {
            // A 4 px black square with a 2 px color center; OR-ing 0xFF000000 makes the fill fully
            // opaque whatever the note color's alpha bits are.
            graphics.fill(at, y, at + 4, y + 4, 0xFF000000);
            graphics.fill(at + 1, y + 1, at + 3, y + 3, 0xFF000000 | note.color());
            // A 5 px advance leaves a 1 px gap between dots.
            at += 5;
        }
    }

    /**
     * Width of a row of dots.
     *
     * @param notes drawn kinds
     * @return pixels
     */
    public static int dotsWidth(Collection<NoteType> notes) {
        // n dots take n * 5 - 1 px, since the last has no trailing gap; e.g. 3 dots make 14, and
        // none make 0.
        return notes.isEmpty() ? 0 : notes.size() * 5 - 1;
    }

    private static ResourceLocation sprite(String path) {
        return ResourceLocation.fromNamespaceAndPath("quasium", "tetrad/" + path);
    }
}
