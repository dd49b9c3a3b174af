package net.norralix.quasium.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.norralix.quasium.golem.GolemJournal;

/**
 * The journal page: each entry stamped with when it happened, then the words,
 * word-wrapped to the panel, with repeats shown as {@code x2}.
 */
final class GolemJournalPane extends GolemListPane {
    private static final int LINE = 10;
    private static final int TEXT = 0x404040;
    private static final int MUTED = 0x808080;
    private static final Component EMPTY = Component.translatable("quasium.golem.journal.empty");

    /** One drawn line: the stamp heading each entry, then its wrapped words. */
    private sealed interface Row { }

    private record Stamp(GolemJournal.Entry entry) implements Row { }

    private record Text(FormattedCharSequence line, int color) implements Row { }

    private final List<Row> rows = new ArrayList<>();

    GolemJournalPane() {
        // At 10 pixels a row, the 160-pixel pane shows 16 rows.
        super(LINE);
    }

    /** Re-wraps every entry to the panel width. */
    void rebuild(List<GolemJournal.Entry> entries, Font font) {
        rows.clear();
        if (entries.isEmpty()) {
            // With no entries, the placeholder text is wrapped and shown muted in place of any
            // stamp.
            font.split(EMPTY, WIDTH).forEach(line -> rows.add(new Text(line, MUTED)));
        }
        for (GolemJournal.Entry entry : entries) {
            rows.add(new Stamp(entry));
            font.split(message(entry), WIDTH).forEach(line -> rows.add(new Text(line, TEXT)));
        }
        // The row count has changed, so clamp the current scroll position again instead of
        // resetting it to the top.
        scrollTo(first);
    }

    /** The entry in the player's own language, translating any args that are keys. */
    private static Component message(GolemJournal.Entry entry) {
        // An argument that is a known language key is shown translated. Anything else is shown
        // verbatim.
        Object[] args = entry.args().stream()
                .map(arg -> (Object) (Language.getInstance().has(arg) ? Component.translatable(arg) : Component.literal(arg)))
                .toArray();
        return Component.translatable(entry.key(), args);
    }

    @Override
    int rowCount() {
        return rows.size();
    }

    @Override
    void renderRow(GuiGraphics graphics, Font font, int row, int x, int y) {
        switch (rows.get(row)) {
            // The stamp is built at draw time, so the "ago" text keeps up as game time advances.
            case Stamp stamp -> graphics.drawString(font, stamp(stamp.entry()), x, y + 1, MUTED, false);
            case Text text -> graphics.drawString(font, text.line(), x, y + 1, text.color(), false);
        }
    }

    /** How long ago the entry happened, with its repeat count. */
    private static Component stamp(GolemJournal.Entry entry) {
        // Game time counts 20 ticks a second. Entries stamped after the current time clamp to 0.
        // For example, 7300 ticks ago is 365 s, shown as 6 minutes since division floors.
        long seconds = Math.max(0, Minecraft.getInstance().level.getGameTime() - entry.time()) / 20;
        MutableComponent ago = seconds < 60
                ? Component.translatable("quasium.golem.ago.now")
                : seconds < 3600
                ? Component.translatable("quasium.golem.ago.minutes", seconds / 60)
                : seconds < 86400
                ? Component.translatable("quasium.golem.ago.hours", seconds / 3600)
                : Component.translatable("quasium.golem.ago.days", seconds / 86400);
        // A repeat count appears only from the second occurrence on, e.g. " x3".
        return entry.repeats() > 1 ? ago.append(" x" + entry.repeats()) : ago;
    }
}
