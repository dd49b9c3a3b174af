/*
 * Draws the smoke boiler's panel with a water gauge and a flame gauge, both read from four menu
 * values: water level and capacity in values 0 and 1, and fuel and its maximum in values 2 and 3.
 * Hovering the tank or the flame shows a tooltip with the raw water numbers or the fuel
 * percentage.
 */
package net.norralix.quasium.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.norralix.quasium.client.GuiBars;

public class SmokeBoilerScreen extends AbstractContainerScreen<SmokeBoilerMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/smoke_boiler.png");

    /**
     * The tank's rectangle, relative to the panel, used both for drawing and for hover checks.
     */
    private static final int TANK_X = 62, TANK_Y = 17, TANK_W = 16, TANK_H = 52;
    /**
     * The flame's hover area is a 14 by 14 square at this position.
     */
    private static final int FLAME_X = 98, FLAME_Y = 36;

    public SmokeBoilerScreen(SmokeBoilerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);

        // Only one extra tooltip shows, and the tank is checked first.
        if (this.isHovering(TANK_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            graphics.renderTooltip(this.font, Component.translatable("gui.quasium.smoke_boiler.water", menu.value(0), menu.value(1)), mouseX, mouseY);
        } else if (this.isHovering(FLAME_X, FLAME_Y, 14, 14, mouseX, mouseY)) {
            graphics.renderTooltip(this.font, Component.translatable("gui.quasium.fuel", GuiBars.percent(fuel())), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);

        GuiBars.flame(graphics, this.leftPos + FLAME_X, this.topPos + FLAME_Y, fuel());
        // Math.max(1, …) keeps the divisor at least 1, so a capacity of 0 draws an empty tank. For
        // example, 500 of 1000 fills the gauge halfway.
        GuiBars.water(graphics, this.leftPos + TANK_X, this.topPos + TANK_Y, TANK_W, TANK_H, (float) menu.value(0) / Math.max(1, menu.value(1)));
    }

    private float fuel() {
        // The fuel fraction: 150 of 300 gives 0.5, which the tooltip shows as a percentage. A
        // maximum of 0 gives 0.
        return (float) menu.value(2) / Math.max(1, menu.value(3));
    }
}
