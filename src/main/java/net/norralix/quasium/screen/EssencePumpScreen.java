/*
 * Renders the essence pump GUI: the background, a progress arrow filled from the menu's synced
 * progress, and a tooltip over the arrow. The hover area uses GuiBars' arrow size, so it matches
 * the drawn arrow.
 */
package net.norralix.quasium.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.norralix.quasium.client.GuiBars;

public class EssencePumpScreen extends AbstractContainerScreen<EssencePumpMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/essence_pump.png");

    /** The progress arrow between the input and the output bottle. */
    private static final int ARROW_X = 79, ARROW_Y = 35;

    public EssencePumpScreen(EssencePumpMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
        if (this.isHovering(ARROW_X, ARROW_Y, GuiBars.ARROW_W, GuiBars.ARROW_H, mouseX, mouseY)) {
            // The raw 0-100 value is passed as the translation's argument.
            graphics.renderTooltip(this.font, Component.translatable("gui.quasium.progress", menu.progress()), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
        // Progress from 0 to 100 is turned into a fraction before drawing; 50 gives 0.5f.
        GuiBars.arrow(graphics, this.leftPos + ARROW_X, this.topPos + ARROW_Y, menu.progress() / 100f);
    }
}
