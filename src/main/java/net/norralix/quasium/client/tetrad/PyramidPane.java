package net.norralix.quasium.client.tetrad;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.page.PageLabels;
import net.norralix.quasium.magic.page.SpellPage;

import org.jetbrains.annotations.Nullable;

/**
 * The slots of the tetrad itself, drawn as the shape that gave it the name:
 * tops in a row across the top, the three hearts under the middle, the base
 * spreading wide across the bottom.
 */
final class PyramidPane {
    /**
     * How tall the whole pyramid runs.
     */
    static final int HEIGHT = 66;

    /**
     * How wide the label column is: base, heart, and top words have to read
     * past the button.
     */
    private static final int LABEL_W = 42;
    /**
     * Same 22 spacing as the picker grid: 20 px cells with a 2 px gap.
     */
    private static final int STEP = 22;
    /**
     * 86 wide: four steps less the last gap, so the base runs from the first top's left edge to
     * the fourth top's right edge (3 * 22 + 20).
     */
    private static final int WIDE = STEP * 4 - 2;

    /**
     * One part button in the pyramid.
     *
     * @param kind candidate kind
     * @param index candidate slot
     * @param x resulting x position
     * @param y resulting y position
     * @param width resulting width
     */
    record Slot(PartPicker.Kind kind, int index, int x, int y, int width) {
    }

    /**
     * Every button, by what it picks.
     */
    private final List<Slot> slots = new ArrayList<>();
    private int left;
    private int top;

    void place(int left, int top) {
        this.left = left;
        this.top = top;
        slots.clear();
        int base = left + LABEL_W;
        for (int i = 0; i < 4; i++) {
            slots.add(new Slot(PartPicker.Kind.TOP, i, base + i * STEP, top, TetradArt.CELL));
        }
        // Hearts shift half a step (11) to center three under four: the hearts span 64 px inside
        // the tops' 86, with 11 px left over each side.
        int heartBase = base + STEP / 2;
        for (int i = 0; i < 3; i++) {
            slots.add(new Slot(PartPicker.Kind.HEART, i, heartBase + i * STEP, top + STEP, TetradArt.CELL));
        }
        // There is one base, always index 0, drawn wide.
        slots.add(new Slot(PartPicker.Kind.FORM, 0, base, top + STEP * 2, WIDE));
    }

    int right() {
        // The right edge of the base row, which is the pyramid's widest point.
        return left + LABEL_W + WIDE;
    }

    @Nullable
    Slot at(double mx, double my) {
        for (Slot slot : slots) {
            // Width comes from the slot, but height is always one cell.
            if (mx >= slot.x() && mx < slot.x() + slot.width()
                    && my >= slot.y() && my < slot.y() + TetradArt.CELL) {
                return slot;
            }
        }
        return null;
    }

    @Nullable
    Slot slot(PartPicker.Kind kind, int index) {
        for (Slot slot : slots) {
            if (slot.kind() == kind && slot.index() == index) {
                return slot;
            }
        }
        return null;
    }

    /**
     * The part in a slot, or null when the slot stands empty.
     *
     * @param page page being built
     * @param slot slot
     * @return part in it
     */
    @Nullable
    static String partIn(SpellPage page, Slot slot) {
        List<String> parts = switch (slot.kind()) {
            // An empty base string counts as no base, so index 0 yields null.
            case FORM -> page.form().isEmpty() ? List.of() : List.of(page.form());
            case HEART -> page.hearts();
            case TOP -> page.tops();
        };
        // A slot past the end of its row is empty.
        return slot.index() < parts.size() ? parts.get(slot.index()) : null;
    }

    /**
     * Why a layer can not be reached yet. Tops always can; the bases and the
     * hearts each wait on a research.
     *
     * @param player reader
     * @param draft page getting built
     * @param kind candidate kind
     * @return reason, or null
     */
    @Nullable
    static Component layerRefusal(Player player, TetradDraft draft, PartPicker.Kind kind) {
        return switch (kind) {
            // Gates are written as unlock strings in the "research:" form.
            case FORM -> draft.layerRefusal(player, "research:quasium:research_smoke_bases");
            case HEART -> draft.layerRefusal(player, "research:quasium:research_smoke_heart");
            case TOP -> null;
        };
    }

    void render(GuiGraphics graphics, Font font, Player player, TetradDraft draft, PartPicker picker, int mouseX,
                int mouseY) {
        label(graphics, font, PartPicker.Kind.TOP, top);
        label(graphics, font, PartPicker.Kind.HEART, top + STEP);
        label(graphics, font, PartPicker.Kind.FORM, top + STEP * 2);
        SpellPage page = draft.page();
        for (Slot slot : slots) {
            String part = partIn(page, slot);
            // A filled slot is never drawn locked, even while its layer's gate is shut.
            boolean reachable = part != null || layerRefusal(player, draft, slot.kind()) == null;
            boolean open = picker.picks(slot.kind(), slot.index());
            // Frame priority: open in the picker, then locked, then hover, then plain.
            ResourceLocation frame = open ? TetradArt.SLOT_PICKED
                    : !reachable ? TetradArt.SLOT_LOCKED
                    : at(mouseX, mouseY) == slot ? TetradArt.SLOT_HOVER : TetradArt.SLOT;
            graphics.blitSprite(frame, slot.x(), slot.y(), slot.width(), TetradArt.CELL);
            // A seal takes over the base slot's drawing whatever base is stored.
            if (slot.kind() == PartPicker.Kind.FORM && page.isSeal()) {
                wide(graphics, font, TetradArt.SEAL, sealName(page), slot);
            } else if (part != null && slot.kind() == PartPicker.Kind.FORM) {
                wide(graphics, font, TetradArt.form(part), PageLabels.form(part), slot);
            } else if (part != null) {
                graphics.blitSprite(PartPicker.icon(slot.kind(), part), slot.x() + 2, slot.y() + 2, TetradArt.ICON,
                        TetradArt.ICON);
            }
            if (!reachable) {
                // The 7 px padlock is centered on the slot: (20 - 7) / 2 = 6 for a cell, 39 for
                // the wide base.
                graphics.blitSprite(TetradArt.LOCK, slot.x() + (slot.width() - 7) / 2, slot.y() + 6, 7, 8);
            }
        }
    }

    @Nullable
    List<FormattedCharSequence> tooltip(Font font, Player player, TetradDraft draft, double mx, double my) {
        Slot slot = at(mx, my);
        if (slot == null) {
            return null;
        }
        SpellPage page = draft.page();
        // The seal's own tooltip comes before any part text.
        if (slot.kind() == PartPicker.Kind.FORM && page.isSeal()) {
            return PartInfo.text(font, Component.translatable("quasium.tetrad.seal"),
                    Component.translatable("quasium.tetrad.seal.hint"));
        }
        String part = partIn(page, slot);
        if (part != null) {
            // Copied into a fresh list because info can return an unmodifiable one, and a line is
            // added here.
            var lines = new ArrayList<>(PartPicker.info(font, slot.kind(), part, null));
            lines.add(Component.translatable("quasium.tetrad.slot.change")
                    .withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
            return lines;
        }
        // An empty slot shows its layer's gate if shut, otherwise a hint to pick.
        Component refusal = layerRefusal(player, draft, slot.kind());
        Component name = layerName(slot.kind());
        Component hint = refusal != null ? refusal : Component.translatable("quasium.tetrad.slot.pick");
        return PartInfo.text(font, name, hint);
    }

    /**
     * The index a part picked into a slot goes to: never past the end of what
     * the row already holds, and always the first for the base.
     *
     * @param page page being built
     * @param slot target slot
     * @return index to put the part at
     */
    static int freeIndex(SpellPage page, Slot slot) {
        int count = switch (slot.kind()) {
            case FORM -> 0;
            case HEART -> page.hearts().size();
            case TOP -> page.tops().size();
        };
        // Capped at the row's length so a row never gets a gap; e.g. one heart held and slot 2
        // clicked puts the part at index 1.
        return Math.min(slot.index(), count);
    }

    private static Component layerName(PartPicker.Kind kind) {
        return Component.translatable("quasium.tetrad.layer." + switch (kind) {
            case FORM -> "base";
            case HEART -> "heart";
            case TOP -> "top";
        });
    }

    private static Component sealName(SpellPage page) {
        ResourceLocation id = ResourceLocation.tryParse(page.seal());
        // A seal that does not parse as a location is shown as its raw text.
        return id == null ? Component.literal(page.seal()) : Spell.displayName(id);
    }

    private void label(GuiGraphics graphics, Font font, PartPicker.Kind kind, int y) {
        // A 6 px drop sets the text level with the 20 px buttons, the same offset the base name
        // uses.
        graphics.drawString(font, layerName(kind), left, y + 6, TetradArt.INK, false);
    }

    /**
     * Draws a wide slot with its part standing left of the name, the name cut
     * to fit the button.
     *
     * @param graphics screen draw call
     * @param font page font
     * @param icon part picture
     * @param name part name
     * @param slot target slot
     */
    private static void wide(GuiGraphics graphics, Font font, ResourceLocation icon, Component name, Slot slot) {
        graphics.blitSprite(icon, slot.x() + 2, slot.y() + 2, TetradArt.ICON, TetradArt.ICON);
        // Room for the name is 86 - 16 - 8 = 62 px; starting at x + 21, it ends 3 px short of the
        // slot's right edge.
        String fit = font.plainSubstrByWidth(name.getString(), slot.width() - TetradArt.ICON - 8);
        graphics.drawString(font, fit, slot.x() + TetradArt.ICON + 5, slot.y() + 6, TetradArt.INK, false);
    }
}
