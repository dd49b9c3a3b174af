package net.norralix.quasium.client.tetrad;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PageEffect;
import net.norralix.quasium.magic.page.PageForm;
import net.norralix.quasium.magic.page.PageTop;
import net.norralix.quasium.magic.page.PageUnlocks;

import org.jetbrains.annotations.Nullable;

/**
 * The little grid of parts that opens over the side of the tetrad, to put a
 * base, a heart, or a top into one of the slots in the pyramid.
 */
public final class PartPicker {
    /**
     * Spacing between part buttons, the pad around the grid, the header above
     * it for the title, and the row of note heads above the heart columns.
     */
    private static final int STEP = 22;
    private static final int PAD = 5;
    /**
     * Cells start 26 below the top, clear of the title drawn at top + 8.
     */
    private static final int HEADER = 26;
    /**
     * Hearts start 6 lower than other grids: the 4 px note heads sit at top + HEADER, so there is
     * a 2 px gap below them.
     */
    private static final int NOTE_ROW = 6;

    /**
     * What the picker is choosing, and which layer it goes into.
     */
    public enum Kind {
        FORM, HEART, TOP
    }

    /**
     * One button: a part to pick, or null for the clear button, and where on
     * the screen it sits.
     */
    record Cell(@Nullable String id, int x, int y) {
    }

    /**
     * The open grid, and where it is open.
     */
    private final List<Cell> cells = new ArrayList<>();
    @Nullable
    private Kind kind;
    private int slot;
    private int left;
    private int top;
    private int width;
    private int height;

    /**
     * The picker is open exactly when a kind is set; close() is what clears it.
     */
    boolean isOpen() {
        return kind != null;
    }

    /**
     * Whether the picker is open for that slot.
     *
     * @param picking candidate part kind
     * @param index candidate slot
     * @return true for the open slot
     */
    boolean picks(Kind picking, int index) {
        return kind == picking && slot == index;
    }

    @Nullable
    Kind kind() {
        return kind;
    }

    int slot() {
        return slot;
    }

    void close() {
        kind = null;
        cells.clear();
    }

    /**
     * Opens the picker at a place, with the parts it offers laid out for the
     * layer.
     *
     * @param picking candidate part kind
     * @param index candidate slot
     * @param removable set to include the clear button
     * @param left resulting left
     * @param top resulting top
     * @param width resulting width
     * @param height resulting height
     */
    void open(Kind picking, int index, boolean removable, int left, int top, int width, int height) {
        // Closing first drops the old cells, so reopening never stacks a second grid on the first.
        close();
        kind = picking;
        slot = index;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        PageCatalog catalog = PageCatalog.get();
        int x = left + PAD;
        int y = top + HEADER;
        switch (picking) {
            // Bases and tops wrap at 7 columns; e.g. the ninth part (index 8) lands at x + 22, y +
            // 22.
            case FORM -> lay(sorted(catalog.forms(), PageForm::order), 7, x, y);
            // Hearts take the note row offset so their columns sit under the note heads.
            case HEART -> hearts(catalog, x, y + NOTE_ROW);
            case TOP -> lay(sorted(catalog.tops(), PageTop::order), 7, x, y);
        }
        if (removable) {
            // The clear button goes in the header's top right corner, PAD in from the right edge
            // and 3 below the top.
            cells.add(new Cell(null, left + width - PAD - TetradArt.CELL, top + 3));
        }
    }

    /**
     * Bounds are half open; a closed picker covers nothing.
     */
    boolean covers(double mx, double my) {
        return isOpen() && mx >= left && mx < left + width && my >= top && my < top + height;
    }

    @Nullable
    Cell at(double mx, double my) {
        for (Cell cell : cells) {
            // Cells are 20 wide on a 22 step, so the 2 px gaps between them hit no cell.
            if (mx >= cell.x() && mx < cell.x() + TetradArt.CELL && my >= cell.y() && my < cell.y() + TetradArt.CELL) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Why a part can not be picked into the open slot.
     *
     * @param player reader
     * @param draft page getting built
     * @param id part underneath
     * @return reason, or null when it can be used
     */
    @Nullable
    Component refusal(Player player, TetradDraft draft, String id) {
        // A closed picker refuses nothing.
        if (kind == null) {
            return null;
        }
        PageCatalog catalog = PageCatalog.get();
        return switch (kind) {
            case FORM -> draft.formRefusal(player, id, catalog.form(id));
            case HEART -> draft.effectRefusal(player, slot, id, catalog.effect(id));
            case TOP -> draft.topRefusal(player, slot, id, catalog.top(id));
        };
    }

    void render(GuiGraphics graphics, Font font, Player player, TetradDraft draft, int mouseX, int mouseY) {
        if (kind == null) {
            return;
        }
        graphics.blitSprite(TetradArt.INSET, left, top, width, height);
        graphics.drawString(font, Component.translatable("quasium.tetrad.pick." + kind.name().toLowerCase(Locale.ROOT)),
                left + PAD, top + 8, TetradArt.INK, false);
        if (kind == Kind.HEART) {
            noteHeads(graphics);
        }
        for (Cell cell : cells) {
            // The clear button is always drawn as usable.
            boolean unlocked = cell.id() == null || refusal(player, draft, cell.id()) == null;
            boolean hover = at(mouseX, mouseY) == cell;
            // The locked frame wins over hover.
            ResourceLocation frame = !unlocked ? TetradArt.SLOT_LOCKED : hover ? TetradArt.SLOT_HOVER : TetradArt.SLOT;
            graphics.blitSprite(frame, cell.x(), cell.y(), TetradArt.CELL, TetradArt.CELL);
            if (!unlocked) {
                // Locked icons are drawn at half brightness; the color is reset right after, so
                // later draws are not tinted.
                graphics.setColor(0.5f, 0.5f, 0.5f, 1f);
            }
            ResourceLocation icon = cell.id() == null ? TetradArt.REMOVE : icon(kind, cell.id());
            graphics.blitSprite(icon, cell.x() + 2, cell.y() + 2, TetradArt.ICON, TetradArt.ICON);
            graphics.setColor(1f, 1f, 1f, 1f);
            // The padlock shows only when the part's own unlock gate is shut; a part refused for
            // another reason is dimmed without one.
            if (!unlocked && closed(player, cell.id())) {
                graphics.blitSprite(TetradArt.LOCK, cell.x() + TetradArt.CELL - 8, cell.y() + TetradArt.CELL - 9, 7,
                        8);
            }
        }
    }

    @Nullable
    List<FormattedCharSequence> tooltip(Font font, Player player, TetradDraft draft, double mx, double my) {
        Cell cell = at(mx, my);
        if (cell == null || kind == null) {
            return null;
        }
        if (cell.id() == null) {
            return List.of(Component.translatable("quasium.tetrad.remove").getVisualOrderText());
        }
        return info(font, kind, cell.id(), refusal(player, draft, cell.id()));
    }

    /**
     * True when the player has not yet opened the part's unlock gate.
     */
    private boolean closed(Player player, String id) {
        if (kind == null) {
            return false;
        }
        PageCatalog catalog = PageCatalog.get();
        String unlock = switch (kind) {
            case FORM -> catalog.form(id).unlock();
            case HEART -> catalog.effect(id).unlock();
            case TOP -> catalog.top(id).unlock();
        };
        return !PageUnlocks.open(player, unlock);
    }

    /**
     * The full text for one part, shown when it is hovered in the grid or in
     * the pyramid.
     *
     * @param font page font
     * @param kind candidate kind
     * @param id page id
     * @param refusal reason it can not be used, or null
     * @return the tooltip lines
     */
    static List<FormattedCharSequence> info(Font font, Kind kind, String id, @Nullable Component refusal) {
        // The id is looked up in all three maps, and only the one matching the kind is used; an id
        // missing there gets the unknown-part line.
        PageCatalog catalog = PageCatalog.get();
        PageForm form = catalog.form(id);
        PageEffect effect = catalog.effect(id);
        PageTop top = catalog.top(id);
        if (kind == Kind.FORM && form != null) {
            return PartInfo.form(font, id, form, refusal);
        }
        if (kind == Kind.HEART && effect != null) {
            return PartInfo.effect(font, id, effect, refusal);
        }
        if (kind == Kind.TOP && top != null) {
            return PartInfo.top(font, id, top, refusal);
        }
        return List.of(Component.translatable("quasium.tetrad.unknown_part", id).getVisualOrderText());
    }

    /**
     * The little picture of a part.
     *
     * @param kind candidate kind
     * @param id page id
     * @return icon
     */
    static ResourceLocation icon(Kind kind, String id) {
        return switch (kind) {
            case FORM -> TetradArt.form(id);
            case HEART -> TetradArt.effect(id);
            case TOP -> TetradArt.top(id);
        };
    }

    /**
     * Draws the row of note heads above the heart columns, one per note, over
     * the columns {@link #hearts} lays the hearts out in.
     *
     * @param graphics screen draw call
     */
    private void noteHeads(GuiGraphics graphics) {
        NoteType[] notes = NoteType.values();
        for (int note = 0; note < notes.length; note++) {
            // Each head is centered over its column: the cell's center less half the 4 px dot. For
            // note 1: left + 5 + 22 + 10 - 2 = left + 35.
            TetradArt.dots(graphics, List.of(notes[note]), left + PAD + note * STEP + TetradArt.CELL / 2 - 2,
                    top + HEADER);
        }
    }

    /**
     * Lays the hearts out in one column per note, each under its note head.
     *
     * @param catalog page catalog
     * @param x left of the first column
     * @param y top of the first row
     */
    private void hearts(PageCatalog catalog, int x, int y) {
        NoteType[] notes = NoteType.values();
        // Columns follow NoteType.values() order, the same order noteHeads draws in; that shared
        // order is what keeps heads over their hearts.
        for (int column = 0; column < notes.length; column++) {
            NoteType note = notes[column];
            // Only the hearts written in this note.
            Map<String, PageEffect> mine = catalog.effects().entrySet().stream()
                    .filter(e -> e.getValue().note() == note)
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            List<String> ids = sorted(mine, PageEffect::order);
            // A column does not wrap; it grows down one row per heart in that note.
            for (int row = 0; row < ids.size(); row++) {
                cells.add(new Cell(ids.get(row), x + column * STEP, y + row * STEP));
            }
        }
    }

    private void lay(List<String> ids, int columns, int x, int y) {
        for (int i = 0; i < ids.size(); i++) {
            // Fills left to right, then down; i / columns is the row.
            cells.add(new Cell(ids.get(i), x + (i % columns) * STEP, y + (i / columns) * STEP));
        }
    }

    /**
     * The order a picker shows its parts in: by their order, then by id.
     *
     * @param parts parts to sort
     * @param order part order
     * @return sorted ids
     * @param <T> held part
     */
    private static <T> List<String> sorted(Map<String, T> parts, ToIntFunction<T> order) {
        // Ties on order fall back to id, so the grid does not shift with map iteration order.
        return parts.entrySet().stream()
                .sorted(Comparator.comparingInt((Map.Entry<String, T> e) -> order.applyAsInt(e.getValue()))
                        .thenComparing(Map.Entry::getKey))
                .map(Map.Entry::getKey)
                .toList();
    }
}
