/*
 * Draws the calloud container's background and, while the cursor is over a fixed strip, a two-line
 * tooltip with the total volume and heat from the menu's contents(). The parent draws the
 * background and slots first, then the slot tooltip is drawn, and this readout goes on top of
 * both.
 */
package net.norralix.quasium.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.norralix.quasium.component.ModDataComponents;

public class CalloudScreen extends AbstractContainerScreen<CalloudMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/calloud.png");

    /** The volume and heat readout sits under the charcoal slots. */
    private static final int INFO_X = 44, INFO_Y = 56, INFO_W = 72, INFO_H = 10;

    public CalloudScreen(CalloudMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
        // The strip's coordinates are offsets from leftPos/topPos, not screen positions, because
        // isHovering adds the GUI origin itself.
        if (this.isHovering(INFO_X, INFO_Y, INFO_W, INFO_H, mouseX, mouseY)) {
            // The contents are read again on every hovered frame, so the figures follow whatever
            // the menu currently reports.
            ModDataComponents.CalloudData data = menu.contents();
            // Volume against the fixed capacity of 12, heat to two decimals, as the item tooltip does.
            graphics.renderComponentTooltip(this.font, java.util.List.of(
                    Component.translatable("quasium.tooltip.calloud_volume", data.totalVolume(), 12),
                    Component.translatable("quasium.tooltip.calloud_heat", String.format("%.2f", data.totalHeat()))),
                    mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Copies the texture's top-left imageWidth by imageHeight region to the origin the parent
        // computed.
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
    }
}
