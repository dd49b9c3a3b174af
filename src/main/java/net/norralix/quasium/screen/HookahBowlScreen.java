/*
 * Shows the hookah bowl menu on a taller 176 by 222 background and draws slot tooltips after the
 * parent has rendered.
 */
package net.norralix.quasium.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** The bowl packing screen: a 5 x 4 bowl grid, three focus slots and the player inventory. */
public class HookahBowlScreen extends AbstractContainerScreen<HookahBowlMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/hookah_bowl.png");

    public HookahBowlScreen(HookahBowlMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The size is set in the constructor, before init centres the frame using imageWidth and
        // imageHeight.
        this.imageWidth = 176;
        this.imageHeight = 222;
        // The inventory label goes 94 pixels above the bottom edge, at y 128, so it follows the
        // taller image.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
    }
}
