/*
 * Draws the mixing table GUI from the menu's live state: the background, a fixed arrow, silhouette
 * hints in empty slots, and a centered line for the focus essences. The upgrade and focus hints
 * appear only once a bowl is in place. The spell line matches the loaded essences against the
 * spells the client knows, then picks a message by bowl, match and emptiness.
 */
package net.norralix.quasium.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.norralix.quasium.client.GuiBars;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.mind.ClientMind;

/** The mixing table screen: an arrow toward the result, silhouette hints for empty slots, and the installed bowl's focus line. */
public class MixingTableScreen extends AbstractContainerScreen<MixingTableMenu> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("quasium", "textures/gui/mixing_table.png");

    /**
     * Texture u offsets of 16 by 16 silhouettes, all read at v 0.
     */
    private static final int HINT_BOTTLE_U = 176;
    private static final int HINT_SHARD_U = 192;
    private static final int HINT_BOWL_U = 208;
    private static final int HINT_GEM_U = 224;

    /**
     * Label drawing is relative to the GUI's top-left corner, so this is an offset, not a screen
     * coordinate.
     */
    private static final int FOCUS_LINE_Y = 60;

    private static final int ARROW_X = 103;
    private static final int ARROW_Y = 17;

    private static final int LABEL = 0x404040;

    public MixingTableScreen(MixingTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The tooltip comes after the base render so it draws over the slots.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        // Drawn with zero progress, because the result appears at once instead of after a timed
        // process.
        GuiBars.arrow(graphics, leftPos + ARROW_X, topPos + ARROW_Y, 0f);
        hint(graphics, MixingTableMenu.ESSENCE, HINT_BOTTLE_U);
        hint(graphics, MixingTableMenu.CATALYST, HINT_SHARD_U);
        hint(graphics, MixingTableMenu.BOWL, HINT_BOWL_U);
        // Without a bowl, the upgrade and focus slots refuse items, so no hints are shown for
        // them.
        if (!menu.hasBowl()) {
            return;
        }
        hint(graphics, MixingTableMenu.UPGRADE, HINT_GEM_U);
        for (int focus = 0; focus < 3; focus++) {
            hint(graphics, MixingTableMenu.FOCUS + focus, HINT_BOTTLE_U);
        }
    }

    private void hint(GuiGraphics graphics, int slotIndex, int u) {
        Slot slot = menu.getSlot(slotIndex);
        // Only empty slots get a silhouette, placed at the slot's offset from the GUI corner.
        if (!slot.hasItem()) {
            graphics.blit(TEXTURE, leftPos + slot.x, topPos + slot.y, u, 0, 16, 16);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        List<String> essences = menu.focusEssences();
        // Null when the essences match no known spell.
        ResourceLocation spell = Spells.match(essences, ClientMind.knownSpells());
        Component line;
        // Checks run in order: no bowl, then a matched spell, then no essences, and otherwise
        // loaded essences that form no known spell.
        if (!menu.hasBowl()) {
            line = Component.translatable("gui.quasium.mixing.no_bowl");
        } else if (spell != null) {
            line = Component.translatable("gui.quasium.bowl.focus_spell", Spell.displayName(spell));
        } else if (essences.isEmpty()) {
            line = Component.translatable("gui.quasium.bowl.focus_empty");
        } else {
            line = Component.translatable("gui.quasium.mixing.no_spell");
        }
        // Centered: with an image width of 176 and a 100-pixel line, x is (176 - 100) / 2 = 38.
        graphics.drawString(font, line, (imageWidth - font.width(line)) / 2, FOCUS_LINE_Y, LABEL, false);
    }
}
