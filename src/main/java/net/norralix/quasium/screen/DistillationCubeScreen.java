/*
 * Draws a machine panel from one background texture and overlays fuel, progress, water and
 * per-note smoke bars read from the menu's synced values, with a hover tooltip for each. render
 * lets the container screen draw slots and item tooltips first, then adds at most one extra
 * tooltip, checking gauge, tank, flame and arrow in that order. gaugeAt serves both hover and
 * click, so a gauge's tooltip area and its clickable area are the same. A click on a gauge while
 * an item is carried goes to the server as a menu button click instead of a slot click.
 */
package net.norralix.quasium.screen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.norralix.quasium.client.GuiBars;
import net.norralix.quasium.magic.NoteType;

/**
 * The distillation cube screen: a water tank, flame and work arrow down the left,
 * and down the right one smoke gauge per note type. Clicking a gauge while
 * carrying an item sends that note's button id to the menu.
 */
public class DistillationCubeScreen extends AbstractContainerScreen<DistillationCubeMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/distillation_cube.png");

    private static final int TANK_X = 15, TANK_Y = 17, TANK_W = 12, TANK_H = 52;
    private static final int FLAME_X = 44, FLAME_Y = 36;
    private static final int ARROW_X = 68, ARROW_Y = 34;
    /**
     * Gauges are 8 wide and sit 12 pixels apart, leaving a 4-pixel gap between neighbours; gauge n
     * starts at x 101 + 12n.
     */
    private static final int GAUGE_X = 101, GAUGE_STEP = 12, GAUGE_Y = 17, GAUGE_W = 8, GAUGE_H = 40;
    /**
     * Hover and click areas for gauges run from GAUGE_Y down to this, below the gauge bottom at 17
     * + 40 = 57, so the strip under each gauge also counts.
     */
    private static final int GLYPH_BOTTOM = 68;

    public DistillationCubeScreen(DistillationCubeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
        NoteType note = gaugeAt(mouseX - leftPos, mouseY - topPos);
        if (note != null) {
            // Index 12 is the one capacity shared by every note; the tooltip shows the raw value,
            // while renderBg floors it at 1 before dividing.
            int capacity = value(12);
            graphics.renderComponentTooltip(font, List.of(
                    note.displayName(),
                    Component.translatable("gui.quasium.distillation_cube.note_amount",
                            menu.note(note), capacity)
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.quasium.distillation_cube.scoop_hint")
                            .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
        } else if (this.isHovering(TANK_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("gui.quasium.distillation_cube.water",
                    value(4), value(5)), mouseX, mouseY);
        } else if (this.isHovering(FLAME_X, FLAME_Y, 14, 14, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("gui.quasium.fuel", GuiBars.percent(fuel())), mouseX, mouseY);
        } else if (this.isHovering(ARROW_X, ARROW_Y, 24, 16, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("gui.quasium.progress", GuiBars.percent(progress())), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        GuiBars.flame(graphics, leftPos + FLAME_X, topPos + FLAME_Y, fuel());
        GuiBars.arrow(graphics, leftPos + ARROW_X, topPos + ARROW_Y, progress());
        GuiBars.water(graphics, leftPos + TANK_X, topPos + TANK_Y, TANK_W, TANK_H,
                ratio(4, 5));
        // Floored at 1 and held as a float, so the division below gives a fraction rather than an
        // integer and a zero capacity cannot divide by zero.
        float capacity = Math.max(1, value(12));
        for (NoteType note : NoteType.values()) {
            GuiBars.smoke(graphics, leftPos + GAUGE_X + note.ordinal() * GAUGE_STEP, topPos + GAUGE_Y, GAUGE_W, GAUGE_H,
                    menu.note(note) / capacity, note.color());
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        NoteType note = gaugeAt((int) mouseX - leftPos, (int) mouseY - topPos);
        // Only a carried item turns a gauge click into a button click; with an empty cursor the
        // click goes to super like any other.
        if (note != null && minecraft != null && minecraft.gameMode != null && !menu.getCarried().isEmpty()) {
            // the button id is the note's ordinal
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, note.ordinal());
            // Returning true keeps super from also handling the click as a slot or outside click.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** The note gauge under the cursor, in panel coordinates, if any. */
    private static NoteType gaugeAt(int localX, int localY) {
        // Coordinates are relative to the panel's top-left; x 115 falls in 113 to 120 and gives
        // ordinal 1, while x 110 lies in a gap and gives null.
        if (localY < GAUGE_Y || localY >= GLYPH_BOTTOM) {
            return null;
        }
        for (NoteType note : NoteType.values()) {
            int left = GAUGE_X + note.ordinal() * GAUGE_STEP;
            if (localX >= left && localX < left + GAUGE_W) {
                return note;
            }
        }
        return null;
    }

    private int value(int index) {
        return menu.value(index);
    }

    /** A container-data pair as a 0..1 fill ratio. */
    private float ratio(int amountIndex, int capacityIndex) {
        // Capacity is floored at 1, so an unset maximum returns the raw amount instead of dividing
        // by zero; 30 of 120 gives 0.25.
        return value(amountIndex) / (float) Math.max(1, value(capacityIndex));
    }

    private float fuel() {
        return ratio(2, 3);
    }

    private float progress() {
        return ratio(0, 1);
    }
}
