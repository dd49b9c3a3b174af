/*
 * Draws the samovar's container screen from the menu's synced integer values: indices 0 and 1 give
 * water and its capacity, 2 and 3 fuel, 4 and 5 brewing progress, 6 the party countdown and 7 the
 * lack index. renderBg paints the texture and the three bars, renderLabels adds the status lines,
 * and render overlays at most one tooltip for the hovered gauge.
 */
package net.norralix.quasium.tea.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.norralix.quasium.client.GuiBars;
import net.norralix.quasium.tea.SamovarBlockEntity;
import net.norralix.quasium.tea.SamovarMenu;

public class SamovarScreen extends AbstractContainerScreen<SamovarMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/samovar.png");

    /**
     * Gauge positions are relative to the GUI's top-left corner; renderBg adds leftPos and topPos,
     * while isHovering and renderLabels work in these relative coordinates.
     */
    private static final int TANK_X = 26;
    private static final int TANK_Y = 17;
    private static final int TANK_W = 16;
    private static final int TANK_H = 52;

    private static final int FLAME_X = 56;
    private static final int FLAME_Y = 36;

    private static final int ARROW_X = 79;
    private static final int ARROW_Y = 34;

    // Status lines: what the samovar lacks, and the party countdown.
    private static final int LACK_Y = 22;
    private static final int PARTY_Y = 60;

    private static final int LABEL_COLOR = 0x404040;

    public SamovarScreen(SamovarMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);

        // The else-if chain shows at most one gauge tooltip; the flame's hover area is 14 by 14
        // pixels and the arrow's is 24 by 16.
        if (isHovering(TANK_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("gui.quasium.samovar.water",
                    menu.value(0),
                    menu.value(1)), mouseX, mouseY);
        } else if (isHovering(FLAME_X, FLAME_Y, 14, 14, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("gui.quasium.fuel", GuiBars.percent(fuel())), mouseX, mouseY);
        } else if (isHovering(ARROW_X, ARROW_Y, 24, 16, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("gui.quasium.samovar.brewing", GuiBars.percent(progress())), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        GuiBars.water(graphics, leftPos + TANK_X, topPos + TANK_Y, TANK_W, TANK_H,
                (float) menu.value(0) / Math.max(1, menu.value(1)));
        GuiBars.flame(graphics, leftPos + FLAME_X, topPos + FLAME_Y, fuel());
        GuiBars.arrow(graphics, leftPos + ARROW_X, topPos + ARROW_Y, progress());
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);

        var lack = SamovarBlockEntity.Lack.byIndex(menu.value(7));
        if (lack != SamovarBlockEntity.Lack.NOTHING) {
            // The translation key comes from the enum name lower-cased under Locale.ROOT, so the
            // key does not change with the player's system locale.
            graphics.drawString(font,
                    Component.translatable("gui.quasium.samovar.lack." + lack.name().toLowerCase(java.util.Locale.ROOT)),
                    ARROW_X, LACK_Y, LABEL_COLOR, false);
        }

        int party = menu.value(6);
        if (party > 0) {
            // The countdown is split into minutes and a zero-padded remainder, so a value of 125
            // shows as 2 and 05.
            graphics.drawString(font, Component.translatable("gui.quasium.samovar.party",
                    party / 60, String.format(java.util.Locale.ROOT, "%02d", party % 60)),
                    ARROW_X, PARTY_Y, LABEL_COLOR, false);
        }
    }

    /**
     * Fuel and progress use the same zero-denominator guard as the water bar, so both fractions
     * stay finite.
     */
    private float fuel() {
        return (float) menu.value(2) / Math.max(1, menu.value(3));
    }

    private float progress() {
        return (float) menu.value(4) / Math.max(1, menu.value(5));
    }
}
