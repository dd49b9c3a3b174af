/*
 * Draws the smoke kiln's panel with a progress arrow that fills from the menu's percentage. Faint
 * icons in empty slots hint at what goes there: a tool icon for slots 0 to 3 and a bottle icon for
 * slot 4. Hovering the arrow shows the progress as a tooltip.
 */
package net.norralix.quasium.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.norralix.quasium.client.GuiBars;

public class SmokeKilnScreen extends AbstractContainerScreen<SmokeKilnMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/smoke_kiln.png");

    /**
     * The arrow's top-left corner, relative to the panel. Its hover area is 24 by 16.
     */
    private static final int ARROW_X = 50, ARROW_Y = 34;
    private static final int HINT_BOTTLE_U = 176, HINT_TOOL_U = 192; // in the texture's spare panel

    public SmokeKilnScreen(SmokeKilnMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);

        // The tooltip shows the same whole percentage that drives the arrow.
        if (this.isHovering(ARROW_X, ARROW_Y, 24, 16, mouseX, mouseY)) {
            graphics.renderTooltip(this.font, Component.translatable("gui.quasium.progress", menu.progressPercent()), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);

        // The percentage is turned into a fraction for the arrow, so 40 becomes 0.4.
        GuiBars.arrow(graphics, this.leftPos + ARROW_X, this.topPos + ARROW_Y, menu.progressPercent() / 100f);

        // Slots 0 to 3 get the tool hint and slot 4 gets the bottle hint.
        for (int slot = 0; slot < 4; slot++) hint(graphics, slot, HINT_TOOL_U);
        hint(graphics, 4, HINT_BOTTLE_U);
    }

    private void hint(GuiGraphics graphics, int slot, int u) {
        Slot asSlot = menu.getSlot(slot);
        // The 16 by 16 icon is taken from the top row of the texture at column u. It is drawn only
        // in an empty slot, so it never covers an item.
        if (!asSlot.hasItem()) graphics.blit(TEXTURE, this.leftPos + asSlot.x, this.topPos + asSlot.y, u, 0, 16, 16);
    }
}
