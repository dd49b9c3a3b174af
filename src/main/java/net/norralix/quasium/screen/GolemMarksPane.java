/*
 * Lists a golem's marks as rows built from a profile: a bound heading, then the bound marks or a
 * placeholder, then a nearby heading, then the nearby marks or a placeholder. Each visible slot
 * owns one button from createButtons, and scrolled moves, relabels and shows or hides those
 * buttons to match the row now in that slot. Pressing a button asks the server to flip that mark's
 * binding; the rows only change when rebuild is called with a new profile. Distances are measured
 * from the menu's golem, and when there is no golem the distance line is skipped.
 */
package net.norralix.quasium.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.golem.GolemBindPacket;
import net.norralix.quasium.golem.GolemBindings;
import net.norralix.quasium.golem.GolemProfile;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.WorkerGolem;

import org.jetbrains.annotations.Nullable;

/**
 * The marks page: the golem's bound marks first, then nearby marks to bind,
 * each with a button that binds or unbinds it; marks beyond the golem's reach
 * show their distance in red.
 */
final class GolemMarksPane extends GolemListPane {
    private static final int ROW = 20;
    private static final int BUTTON = 14;
    private static final int ICON = 16;

    private static final int TEXT = 0x404040;
    private static final int MUTED = 0x808080;
    private static final int FAR = 0xa03030;

    private static final Component BOUND = Component.translatable("quasium.golem.marks.bound");
    private static final Component NEARBY = Component.translatable("quasium.golem.marks.nearby");
    private static final Component NONE_BOUND = Component.translatable("quasium.golem.marks.none_bound");
    /**
     * The placeholder takes the mark search radius as its argument.
     */
    private static final Component NONE_NEARBY = Component.translatable("quasium.golem.marks.none_nearby",
            GolemBindings.markRadius());

    private static final Tooltip BIND = Tooltip.create(Component.translatable("quasium.golem.marks.bind"));
    private static final Tooltip UNBIND = Tooltip.create(Component.translatable("quasium.golem.marks.unbind"));

    private final GolemMenu menu;

    /** One drawn line: a heading, a remark, or the mark itself. */
    private sealed interface Row { }

    private record Line(Component text, int color) implements Row { }

    private record Mark(GolemProfile.Spot spot, boolean bound) implements Row { }

    private final List<Row> rows = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();
    private boolean shown;

    GolemMarksPane(GolemMenu menu) {
        super(ROW);
        this.menu = menu;
    }

    /** One button per visible row, positioned as the page scrolls. */
    List<Button> createButtons() {
        buttons.clear();
        for (int slot = 0; slot < visibleRows(); slot++) {
            // Each button captures a slot index, not a row, so a press acts on whichever mark is
            // in that slot at press time.
            int pressed = slot;
            buttons.add(Button.builder(Component.empty(), button -> press(pressed))
                    .size(BUTTON, BUTTON)
                    .build());
        }
        return buttons;
    }

    void show(boolean visible) {
        shown = visible;
        // Re-running the hook hides or restores every button at once when the page is switched.
        scrolled();
    }

    void rebuild(GolemProfile profile) {
        rows.clear();
        rows.add(new Line(BOUND, TEXT));
        if (profile.bound().isEmpty()) {
            rows.add(new Line(NONE_BOUND, MUTED));
        }
        profile.bound().forEach(spot -> rows.add(new Mark(spot, true)));
        rows.add(new Line(NEARBY, TEXT));
        if (profile.nearby().isEmpty()) {
            rows.add(new Line(NONE_NEARBY, MUTED));
        }
        profile.nearby().forEach(spot -> rows.add(new Mark(spot, false)));
        // The row count may have changed, so re-clamping through scrollTo also realigns the
        // buttons.
        scrollTo(first);
    }

    @Override
    int rowCount() {
        return rows.size();
    }

    @Override
    void scrolled() {
        // Until createButtons has run there are no buttons and this loop does nothing.
        for (int slot = 0; slot < buttons.size(); slot++) {
            Button button = buttons.get(slot);
            Row row = first + slot < rows.size() ? rows.get(first + slot) : null;
            button.visible = shown && row instanceof Mark;
            if (row instanceof Mark mark) {
                // The button sits at the panel's right edge, centered in the 20-pixel row: (20 -
                // 14) / 2 = 3.
                button.setPosition(left + LEFT + WIDTH - BUTTON, rowY(slot) + (ROW - BUTTON) / 2);
                button.setMessage(Component.literal(mark.bound() ? "-" : "+"));
                button.setTooltip(mark.bound() ? UNBIND : BIND);
            }
        }
    }

    private void press(int slot) {
        if (first + slot < rows.size() && rows.get(first + slot) instanceof Mark mark) {
            // A bound mark requests unbinding and a nearby mark requests binding.
            PacketDistributor.sendToServer(new GolemBindPacket(menu.containerId, mark.spot().pos(), !mark.bound()));
        }
    }

    @Override
    void renderRow(GuiGraphics graphics, Font font, int row, int x, int y) {
        switch (rows.get(row)) {
            case Line line -> graphics.drawString(font, line.text(), x,
                    y + (ROW - font.lineHeight) / 2 + 1, line.color(), false);
            case Mark mark -> renderMark(graphics, font, mark, x, y);
        }
    }

    private void renderMark(GuiGraphics graphics, Font font, Mark mark, int x, int y) {
        graphics.renderItem(new ItemStack(MarkBlocks.item(mark.spot().type())), x, y + (ROW - ICON) / 2);
        // Trimmed to 146 - 16 - 14 - 8 = 108 pixels so the position text does not run under the
        // button.
        String where = font.plainSubstrByWidth(mark.spot().pos().toShortString(), WIDTH - ICON - BUTTON - 8);
        graphics.drawString(font, where, x + ICON + 4, y + 2, TEXT, false);
        int blocks = blocksAway(mark);
        if (blocks < 0) {
            return; // no golem to measure from
        }
        // Compared against the reach for this mark's type; for example, 12 blocks against a reach
        // of 10 is drawn in the far colour.
        boolean far = blocks > GolemBindings.reach(mark.spot().type());
        graphics.drawString(font, Component.translatable(far ? "quasium.golem.marks.far" : "quasium.golem.marks.distance", blocks),
                x + ICON + 4, y + ROW / 2 + 1, far ? FAR : MUTED, false);
    }

    private int blocksAway(Mark mark) {
        WorkerGolem golem = menu.golem();
        // Straight-line distance between block positions, rounded, so a squared distance of 50
        // gives 7; -1 means the menu has no golem.
        return golem == null ? -1 : (int) Math.round(Math.sqrt(golem.blockPosition().distSqr(mark.spot().pos())));
    }

    /** The name of the mark item whose icon is under the cursor, if any. */
    @Nullable
    Component hovered(double mouseX, double mouseY) {
        // Only the 16-pixel icon column answers; row slots start at top + TOP, so a cursor 45
        // pixels below that is slot 2.
        int slot = (int) Math.floor((mouseY - top - TOP) / ROW);
        if (mouseX < left + LEFT || mouseX >= left + LEFT + ICON
                || slot < 0 || slot >= visibleRows() || first + slot >= rows.size()) {
            return null;
        }
        return rows.get(first + slot) instanceof Mark mark ? MarkBlocks.item(mark.spot().type()).getDescription() : null;
    }
}
