package net.norralix.quasium.screen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.norralix.quasium.golem.CalloudGolemEntity;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.GolemJob;
import net.norralix.quasium.golem.GolemProfile;
import net.norralix.quasium.golem.MarkType;
import net.norralix.quasium.golem.WorkerGolem;
import net.norralix.quasium.golem.ZoneBox;

/**
 * The job-specific controls in the golem menu: the clay herder's herd-limit
 * stepper and the calloud golem's refill controls. Only one set applies to a
 * given golem, so this pane shows or hides them by golem type and job.
 */
final class GolemWorkPane {

    private static final int LABEL = 0x404040;
    private static final int DIM = 0x707070;

    /** Left edge of the text column. */
    private static final int TEXT_X = 64;
    /** Right edge of the stepper buttons. */
    private static final int TEXT_RIGHT = 168;
    private static final int SMALL = 12;
    private static final int WIDE_X = 86;

    private final GolemMenu menu;
    private final Button less;
    private final Button more;

    private final Button refill;
    private final Button toggle;
    private boolean shown;

    GolemWorkPane(GolemMenu menu) {
        this.menu = menu;
        less = Button.builder(Component.literal("-"), b -> press(1))
            .size(SMALL, SMALL).build();
        more = Button.builder(Component.literal("+"), b -> press(2))
            .size(SMALL, SMALL).build();
        refill = Button.builder(Component.translatable("quasium.golem.refill_now"),
            b -> press(3)).size(82, 18).build();
        // The label is set from the pause flag in tick().
        toggle = Button.builder(Component.empty(), b -> press(4))
            .size(104, 18).build();
    }

    List<Button> buttons() {
        return List.of(less, more, refill, toggle);
    }

    void place(int left, int top) {
        int row = top + 50;
        // Right-aligns the stepper at TEXT_RIGHT: with left 0, "+" starts at 156 and "-" at 142,
        // leaving a 2-pixel gap.
        more.setPosition(left + TEXT_RIGHT - SMALL, row);
        less.setPosition(left + TEXT_RIGHT - SMALL - SMALL - 2, row);
        refill.setPosition(left + WIDE_X, top + 72 - 1);
        // Shares the stepper row, which is fine because herder and calloud controls are never
        // visible together.
        toggle.setPosition(left + TEXT_X, row);
    }

    /** Shows or hides the pane and refreshes its buttons. */
    void show(boolean active) {
        shown = active;
        tick();
    }

    /** Updates button visibility and the refill toggle's label from the menu state. */
    void tick() {
        WorkerGolem golem = menu.golem();
        // A null golem fails both instanceof tests, so all four buttons hide and job() is never
        // called on null.
        boolean herder = golem instanceof ClayGolemEntity && golem.job() == GolemJob.HERDER;
        boolean calloud = golem instanceof CalloudGolemEntity;
        less.visible = shown && herder;
        more.visible = shown && herder;
        refill.visible = shown && calloud;
        toggle.visible = shown && calloud;
        // The refill button stays disabled while refilling is paused.
        refill.active = !menu.refillPaused();
        toggle.setMessage(Component.translatable(menu.refillPaused()
            ? "quasium.golem.refill_off" : "quasium.golem.refill_on"));
    }

    void renderLabels(GuiGraphics graphics, Font font) {
        WorkerGolem golem = menu.golem();
        if (golem == null) return;
        // Calloud golems get only the refill text and return early, skipping the tool, zone and
        // herd lines.
        if (golem instanceof CalloudGolemEntity) {
            graphics.drawString(font, Component.translatable("quasium.golem.refill_title"),
                TEXT_X, 18, LABEL, false);
            int y = 29;
            for (FormattedCharSequence line : font.split(
                    Component.translatable("quasium.golem.refill_hint"), WIDE_X + 18)) {
                graphics.drawString(font, line, TEXT_X, y, DIM, false);
                y += font.lineHeight;
            }
            return;
        }
        graphics.drawString(font, golem.job().title(), TEXT_X, 18, LABEL, false);
        Component tool = golem.tool().isEmpty()
            ? Component.translatable("quasium.golem.no_tool")
            : golem.tool().getHoverName();
        // Cuts the tool name at the same 104-pixel width.
        graphics.drawString(font, font.plainSubstrByWidth(tool.getString(), WIDE_X + 18),
            TEXT_X, 29, DIM, false);
        graphics.drawString(font, zoneLine(golem), TEXT_X, 40, LABEL, false);
        if (golem.job() == GolemJob.HERDER) {
            graphics.drawString(font,
                Component.translatable("quasium.golem.herd", menu.herdLimit()),
                TEXT_X, 52, LABEL, false);
        }
    }

    /** The bound zone's size, or a hint to set one. */
    private Component zoneLine(WorkerGolem golem) {
        // Only the first ZONE spot is shown; with none bound, the hint asks for one.
        for (GolemProfile.Spot spot : menu.profile().bound()) {
            if (spot.type() != MarkType.ZONE) continue;
            BoundingBox box = ZoneBox.of(golem.level(), spot.pos());
            return Component.translatable("quasium.golem.zone",
                box.getXSpan(), box.getYSpan(), box.getZSpan());
        }
        return Component.translatable("quasium.golem.no_zone");
    }

    /** Sends the button id to the server-side menu. */
    private void press(int id) {
        Minecraft minecraft = Minecraft.getInstance();
        // Skips the send while gameMode is null instead of failing.
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }
}
