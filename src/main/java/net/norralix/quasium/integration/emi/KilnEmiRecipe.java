/*
 * Builds an EMI card for infusing a tool with one note. An essence bottle, sized by the synced
 * kiln ml-per-item config, goes in with an example tool, and that example tool comes out carrying
 * the note. The constructor fills inputs and outputs in a fixed order that addWidgets reads back
 * by index, and the note's effect text is wrapped to the card width beneath the slots.
 */
package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.Config;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.kiln.NoteInfusion;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * One recipe card per note: "bottle + tool ──▶ tool (carrying the note)", with the note's
 * effect wrapped as the description below. The bottle amount is the synced kiln ml config.
 */
public class KilnEmiRecipe extends BasicEmiRecipe {

    private static final int WIDTH = 150;
    private static final int HEIGHT = 64;
    private static final int TEXT_Y = 28;
    private static final int TEXT_COLOR = 0xFF404040;  // dark grey

    private final NoteType note;

    public KilnEmiRecipe(NoteType note) {
        // The path puts the note id under /kiln/, so each note id gives its own recipe id.
        super(KilnEmiPlugin.CATEGORY,
                ResourceLocation.fromNamespaceAndPath("quasium", "/kiln/" + note.id()),
                WIDTH, HEIGHT);
        this.note = note;

        ItemStack exampleTool = NoteInfusion.exampleTool(note);

        // Order matters: index 0 must be the bottle and index 1 the tool, because addWidgets
        // places them by those indices.
        this.inputs = List.of(
                EmiStack.of(EssenceBottleItem.of(note.id(), ConfigArgs.synced(Config.KILN_ML_PER_ITEM))),
                EmiStack.of(exampleTool)
        );

        this.outputs = List.of(
                EmiStack.of(NoteInfusion.infused(exampleTool, note))
        );
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addSlot(inputs.get(0), 0, 4);
        widgets.addTexture(EmiTexture.PLUS, 22, 7);
        widgets.addSlot(inputs.get(1), 40, 4);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 63, 5);
        widgets.addSlot(outputs.get(0), 91, 0).large(true).recipeContext(this);

        Font font = Minecraft.getInstance().font;
        // The effect text is wrapped at the 150px card width, and each line is placed one font
        // line height lower, starting at y 28 below the slots.
        List<FormattedCharSequence> lines = font.split(NoteInfusion.effect(note), WIDTH);
        for (int i = 0; i < lines.size(); i++) {
            widgets.addText(lines.get(i), 0, TEXT_Y + i * font.lineHeight, TEXT_COLOR, false);
        }
    }
}
