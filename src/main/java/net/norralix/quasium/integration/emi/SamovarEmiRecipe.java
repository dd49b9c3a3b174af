package net.norralix.quasium.integration.emi;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.norralix.quasium.tea.SamovarBrew;
import net.norralix.quasium.tea.TeaBlocks;

/** A single brewing: leaves and an empty teapot, with water and fuel as catalysts, give a full teapot. */
public class SamovarEmiRecipe extends BasicEmiRecipe {
    public static final EmiRecipeCategory CATEGORY = new EmiRecipeCategory(
            ResourceLocation.fromNamespaceAndPath("quasium", "samovar"),
            EmiStack.of(TeaBlocks.SAMOVAR_ITEM.get()));

    private static final int WIDTH = 150;
    private static final int HEIGHT = 64;
    private static final int TEXT_Y = 44;
    private static final int TEXT_COLOR = 0xff404040;

    private final SamovarBrew brew;

    public SamovarEmiRecipe(SamovarBrew brew) {
        // The id is fixed, so only one page of this kind can be registered without an id clash.
        // TeaEmiPlugin adds just the current brew.
        super(CATEGORY, ResourceLocation.fromNamespaceAndPath("quasium", "/samovar/teapot"), WIDTH, HEIGHT);
        this.brew = brew;

        // Order matters here. addWidgets reads index 0 as the leaves and index 1 as the empty
        // teapot.
        this.inputs = List.of(EmiStack.of(brew.leaves()), EmiStack.of(brew.emptyTeapot()));
        // Water and fuel are not consumed as inputs, so they are shown as catalysts.
        this.catalysts = List.of(EmiStack.of(brew.water()), EmiStack.of(brew.fuel()));
        this.outputs = List.of(EmiStack.of(brew.fullTeapot()));
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        // leaves + empty teapot -> full teapot, with the water and fuel catalysts below
        widgets.addSlot(this.inputs.get(0), 0, 4);
        widgets.addTexture(EmiTexture.PLUS, 22, 7);
        widgets.addSlot(this.inputs.get(1), 40, 4);
        widgets.addSlot(this.catalysts.get(0), 0, 23).catalyst(true);
        widgets.addSlot(this.catalysts.get(1), 20, 23).catalyst(true);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 63, 5);
        // The large output slot starts at x=91, to the right of the arrow at 63.
        widgets.addSlot(this.outputs.get(0), 91, 0).large(true).recipeContext(this);

        // Brew summary, wrapped to the panel width.
        Font font = Minecraft.getInstance().font;
        // Lines are wrapped to the panel width and stacked from TEXT_Y at the font's line height.
        // With a 9 px line height, only two lines (y=44 and y=53) end inside HEIGHT 64.
        List<FormattedCharSequence> lines = font.split(this.brew.summary(), WIDTH);
        for (int line = 0; line < lines.size(); line++) {
            FormattedCharSequence sequence = lines.get(line);
            widgets.addText(sequence, 0, TEXT_Y + line * font.lineHeight, TEXT_COLOR, false);
        }
    }
}
