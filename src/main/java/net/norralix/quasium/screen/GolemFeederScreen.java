/*
 * Draws the golem feeder on the vanilla dispenser background, whose 3x3 grid lines up with the
 * food slots at 62 + column * 18, 17 + row * 18, then draws slot tooltips on top.
 */
package net.norralix.quasium.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** The golem feeder: nine food slots in a dispenser-like grid above the player inventory. */
public class GolemFeederScreen extends AbstractContainerScreen<GolemFeederMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/dispenser.png");

    public GolemFeederScreen(GolemFeederMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so it sits above the slots and items.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Blits the frame at the leftPos/topPos the parent computed from the default image size.
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
    }
}
