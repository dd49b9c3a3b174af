package net.norralix.quasium.client.tetrad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.client.GuiBars;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.page.Accord;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCasting;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PageLabels;
import net.norralix.quasium.magic.page.PageRules;

import org.jetbrains.annotations.Nullable;

/**
 * The sheet of the open page: the lungs bar, the accords line and a paper showing what the working copy
 * will do, with casting readouts drawn at their own position.
 *
 * <p>Every measure is an offset from a shared top edge.
 */
final class PageSheet {
    /** Where the lungs row is drawn, relative to the top edge. */
    static final int LUNGS_Y = 0;
    /** Where the accords line is drawn. */
    static final int ACCORDS_Y = 30;
    /** Where the paper begins. */
    static final int TEXT_Y = 42;

    private static final int LABEL_W = 42;
    private static final int BAR = 100;
    private static final int LINE = 10;
    private static final int PAD = 4;
    /** Colour of the mark showing the current volume on the lungs bar. */
    private static final int MARK = 0xFFFFD27A;

    private int left;
    private int top;
    private int width;
    private int height;
    private int statsX;
    private int statsY;

    /** The lines drawn on the paper; rebuilt every frame. */
    private List<FormattedCharSequence> text = List.of();
    /** Whether the drawn text was cut, so only the real overflow earns a tooltip showing the rest. */
    private boolean clipped;
    /** The unabridged text, kept for the tooltip shown when the paper cannot hold it all. */
    private Component fullText = Component.empty();

    void place(int left, int top, int width, int height, int statsX, int statsY) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.statsX = statsX;
        this.statsY = statsY;
    }

    void render(GuiGraphics graphics, Font font, Player player, TetradDraft draft, Optional<Component> problem, boolean unsaved) {
        // An empty page is never compiled, so the stats and accords stay hidden for it.
        Optional<CompiledPage> compiled = draft.page().isEmpty() ? Optional.empty() : draft.compiled();

        compiled.ifPresent(page -> stats(graphics, font, page));

        lungs(graphics, font, player, compiled.orElse(null));
        compiled.ifPresent(page -> accords(graphics, font, page));

        int paperY = top + TEXT_Y;
        int paperH = height - TEXT_Y;
        graphics.blitSprite(TetradArt.INSET, left, paperY, width, paperH);

        this.fullText = compiled.map(PageFacts::describe)
                .orElse(Component.translatable(draft.page().isEmpty() ? "quasium.tetrad.empty_page" : "quasium.tetrad.unfinished_page"));

        // Problem, unsaved and the ellipsis share the paper's last line, so it is kept free for them.
        int rows = (paperH - 2 * PAD) / LINE;
        List<FormattedCharSequence> lines = font.split(this.fullText, width - 2 * PAD);
        rows -= problem.isPresent() || unsaved || lines.size() > rows ? 1 : 0;
        this.clipped = lines.size() > rows;
        // Rows can go negative on a short paper, and the clamp keeps subList from getting a
        // negative end. The slice is copied into its own list rather than kept as a view of the
        // split result.
        this.text = clipped ? new ArrayList<>(lines.subList(0, Math.max(0, rows))) : lines;
        int y = paperY + PAD;
        for (FormattedCharSequence line : text) {
            graphics.drawString(font, line, left + PAD, y, 0x404040, false);
            y += LINE;
        }

        // The `...` marks that the paper's hover tooltip holds the rest.
        if (clipped) {
            // The ellipsis sits at the right end of the same last line as the status text.
            graphics.drawString(font, "...", left + width - PAD - font.width("..."), paperY + paperH - PAD - 8, 0x7A7A7A, false);
        }

        // A problem takes precedence over the unsaved note; with neither, nothing is drawn.
        Component status = problem.orElse(unsaved ? Component.translatable("quasium.tetrad.unsaved") : null);
        if (status != null) {
            // The status is cut 12 pixels short so it stops before the ellipsis.
            String shown = font.plainSubstrByWidth(status.getString(), width - 2 * PAD - 12);
            graphics.drawString(font, shown, left + PAD, paperY + paperH - PAD - 8, 0xA8232A, false);
        }
    }

    @Nullable
    List<FormattedCharSequence> tooltip(Font font, TetradDraft draft, double mouseX, double mouseY) {
        int paperY = top + TEXT_Y;
        // The full text, re-split to the tooltip's own width.
        if (clipped && mouseX >= left && mouseX < left + width && mouseY >= paperY && mouseY < top + height) {
            return font.split(fullText, 220);
        }

        Optional<CompiledPage> compiled = draft.page().isEmpty() ? Optional.empty() : draft.compiled();
        if (compiled.isEmpty()) {
            return null;
        }

        if (mouseY >= top + ACCORDS_Y && mouseY < top + ACCORDS_Y + LINE && mouseX >= left && mouseX < left + width) {
            return accordInfo(font, compiled.get());
        }

        // Each readout row explains itself under the cursor.
        if (mouseX >= statsX && mouseX < left + width && mouseY >= statsY && mouseY < statsY + 6 * LINE) {
            int row = (int) ((mouseY - statsY) / LINE);
            String key = row == 0 ? "volume" : row == 1 ? "grams" : row == 2 ? "cooldown" : "notes";
            return font.split(Component.translatable("quasium.tetrad.hint." + key), 180);
        }

        return null;
    }

    private void stats(GuiGraphics graphics, Font font, CompiledPage page) {
        int y = statsY;
        graphics.drawString(font, Component.translatable("quasium.tetrad.stat.ml", page.volume()), statsX, y, 0x404040, false);
        // Grams are computed for the page's full volume.
        graphics.drawString(font, Component.translatable("quasium.tetrad.stat.grams", PageFacts.number(PageCasting.grams(page, page.volume()))),
                statsX, y + LINE, 0x404040, false);
        graphics.drawString(font, Component.translatable("quasium.tetrad.stat.seconds", PageFacts.number(page.spell().cooldown())),
                statsX, y + 2 * LINE, 0x404040, false);

        int row = 3;
        for (Map.Entry<NoteType, Integer> cost : page.noteCost().entrySet()) {
            int lineY = y + row * LINE;
            TetradArt.dots(graphics, List.of(cost.getKey()), statsX, lineY + 2);
            graphics.drawString(font, Component.translatable("quasium.tetrad.stat.ml", cost.getValue()), statsX + 7, lineY, 0x404040, false);
            row++;
        }
    }

    private void lungs(GuiGraphics graphics, Font font, Player player, @Nullable CompiledPage page) {
        int y = top + LUNGS_Y;

        graphics.drawString(font, Component.translatable("quasium.tetrad.lungs"), left, y, 0x404040, false);

        // A capacity of zero or less is treated as 1, which keeps the divisions below defined.
        int capacity = Math.max(1, PageRules.maxVolume(player));
        int volume = page == null ? 0 : page.volume();

        // The bar turns red once the page needs more than the lungs hold.
        int barX = left + LABEL_W;
        int barY = y + 2;
        GuiBars.bar(graphics, volume > capacity ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.WHITE, barX, barY, BAR, (float) volume / capacity);

        // The mark and the overflow zone appear only while the volume is below capacity; at or
        // above it neither is drawn. With volume 30 and capacity 120 the mark sits 25 pixels into
        // the 100-pixel bar.
        if (page != null && volume < capacity) {
            PageHud.overflowZone(graphics, page, barX, barY, BAR, capacity, volume);
            int mark = barX + Math.round((float) (BAR * volume) / capacity);
            // A 1-pixel line covering the 5 pixels from barY, plus one pixel above and one below.
            graphics.fill(mark, barY - 1, mark + 1, barY + 5 + 1, MARK);
        }

        String amount = volume + "/" + capacity;
        // The figure is right-aligned and turns red, like the bar, once the page needs more than
        // the lungs hold.
        graphics.drawString(font, amount, left + width - font.width(amount), y, volume > capacity ? 0xA8232A : 0x404040, false);
    }

    private void accords(GuiGraphics graphics, Font font, CompiledPage page) {
        if (page.accords().isEmpty()) {
            return;
        }

        MutableComponent line = Component.translatable("quasium.tetrad.accords");
        Map<String, Accord> known = PageCatalog.get().accords();

        for (int i = 0; i < page.accords().size(); i++) {
            String id = page.accords().get(i);
            // A space after the heading, then comma-separated.
            line.append(i == 0 ? " " : ", ");

            Accord accord = known.get(id);
            // Ids missing from the catalog keep the default text colour; known ones take their
            // accord's colour, darkened.
            line.append(accord == null ? PageLabels.accord(id) : PageLabels.accord(id).copy().withColor(darker(accord.color())));
        }

        graphics.drawString(font, line, left, top + ACCORDS_Y, 0x404040, false);
    }

    @Nullable
    private static List<FormattedCharSequence> accordInfo(Font font, CompiledPage page) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        Map<String, Accord> known = PageCatalog.get().accords();

        for (String id : page.accords()) {
            Accord accord = known.get(id);
            if (accord != null) {
                lines.addAll(PartInfo.accord(font, id, accord));
            }
        }

        // Null rather than an empty list, so no empty tooltip appears when none of the accords is
        // in the catalog.
        return lines.isEmpty() ? null : lines;
    }

    /** Scales each RGB channel to three fifths; alpha is dropped. */
    private static int darker(int color) {
        int r = ((color >> 16) & 0xFF) * 3 / 5;
        int g = ((color >> 8) & 0xFF) * 3 / 5;
        int b = (color & 0xFF) * 3 / 5;
        return r << 16 | g << 8 | b;
    }
}
