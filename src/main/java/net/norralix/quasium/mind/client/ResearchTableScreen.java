/*
 * Client-only screen for the research table menu. It draws the background texture, ghost icons in
 * the two input slots while they are empty, and a progress arrow fed by menu.progress(). It also
 * shows labels for current insight, the treatise price and the queued count. A single write button
 * sends inventory button id 0 to the server, and every container tick re-enables or disables it by
 * comparing the client's insight with the synced price. Backgrounds and the button are placed with
 * leftPos and topPos, while labels use coordinates relative to the GUI's top-left corner.
 */
package net.norralix.quasium.mind.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.norralix.quasium.client.ClientMagicData;
import net.norralix.quasium.client.GuiBars;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.table.ResearchTableMenu;
import net.norralix.quasium.progression.ConfigArgs;

@OnlyIn(Dist.CLIENT)
public class ResearchTableScreen extends AbstractContainerScreen<ResearchTableMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/research_table.png");

    private static final int LABEL = 0x404040;
    private static final int ARROW_X = 55, ARROW_Y = 35;
    /**
     * HINT_U is the texture column of both ghost icons; TEXT_X is shared by the text labels and
     * the button so they line up.
     */
    private static final int HINT_U = 176, TEXT_X = 116, BUTTON_Y = 33, BUTTON_W = 52;

    private Button write;

    public ResearchTableScreen(ResearchTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // init runs again when the window is resized, so the field always points at the button
        // currently on screen. The click only sends the button id; the server decides what writing
        // does.
        write = addRenderableWidget(
                Button.builder(Component.translatable("quasium.research_table.write"),
                        button -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
                        .bounds(leftPos + TEXT_X, topPos + BUTTON_Y, BUTTON_W, 20)
                        .build());
    }

    @Override
    protected void containerTick() {
        // Recomputed every tick, so the button follows insight or config changes while the screen
        // stays open.
        write.active = ClientMagicData.insight() >= ConfigArgs.synced(MindConfig.TREATISE_INSIGHT);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so hovered-item tooltips appear above slots and the button.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        // ghost icons for the two input slots while they are empty
        hint(graphics, menu.getSlot(0), 0);
        // Both icons share column HINT_U; slot 0 uses rows 0 to 15 and slot 1 rows 16 to 31 of the
        // texture.
        hint(graphics, menu.getSlot(1), 16);

        GuiBars.arrow(graphics, leftPos + ARROW_X, topPos + ARROW_Y, menu.progress());
    }

    private void hint(GuiGraphics graphics, Slot slot, int vOffset) {
        // An occupied slot gets no icon, so it never shows behind a real item stack.
        if (slot.hasItem()) return;
        graphics.blit(TEXTURE, leftPos + slot.x, topPos + slot.y, HINT_U, vOffset,
                16, 16);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);

        graphics.drawString(font,
                Component.translatable("quasium.research_table.insight", ClientMagicData.insight()),
                TEXT_X, 20, LABEL, false);
        graphics.drawString(font,
                Component.translatable("quasium.research_table.price",
                        ConfigArgs.synced(MindConfig.TREATISE_INSIGHT)),
                TEXT_X, 56, LABEL, false);
        // The queued line shares the price line's height (56) and sits two pixels left of the
        // arrow; it is left out when nothing is queued.
        if (menu.queued() > 0) {
            graphics.drawString(font,
                    Component.translatable("quasium.research_table.queued", menu.queued()),
                    ARROW_X - 2, 56, LABEL, false);
        }
    }
}
