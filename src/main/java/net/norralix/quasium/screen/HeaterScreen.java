/*
 * Renders the heater GUI: the background, a flame filled to the fuel fraction, and a
 * fuel-percentage tooltip over the flame. Both use fuel(), which reads the menu's block entity
 * directly instead of container data, so they show whatever the heater entity holds on this side.
 */
package net.norralix.quasium.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.norralix.quasium.block.entity.HeaterBlockEntity;
import net.norralix.quasium.client.GuiBars;

/** The heater: fifteen charcoal slots, the fuel slot and its flame. */
public class HeaterScreen extends AbstractContainerScreen<HeaterMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/heater.png");

    /** The flame beside the fuel slot. */
    private static final int FLAME_X = 152, FLAME_Y = 20;

    public HeaterScreen(HeaterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
        // The hover area is a square with sides of GuiBars.FLAME, matching the drawn flame.
        if (this.isHovering(FLAME_X, FLAME_Y, GuiBars.FLAME, GuiBars.FLAME, mouseX, mouseY)) {
            graphics.renderTooltip(this.font, Component.translatable("gui.quasium.fuel", GuiBars.percent(fuel())), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
        GuiBars.flame(graphics, this.leftPos + FLAME_X, this.topPos + FLAME_Y, fuel());
    }

    private float fuel() {
        HeaterBlockEntity heater = menu.blockEntity;
        // Remaining burn time over maximum; for example, 400 of 1600 ticks gives 0.25. Math.max
        // keeps a zero maximum from dividing by zero, so 0 of 0 gives 0, and a missing heater
        // reads as empty.
        return heater == null ? 0f : (float) heater.getFuelBurnTimeRemaining() / Math.max(1, heater.getFuelBurnTimeMax());
    }
}
