/*
 * Shows, for each note type, how to infuse that note into a tool, using a worked example rather
 * than a registered recipe. Each entry is one NoteType: an essence bottle and an example tool as
 * inputs, and the same tool infused with the note as the output. Under the slots, the note's
 * effect text is wrapped to the category width and drawn line by line. setRecipe builds the slots
 * and draw adds the plus sign, the arrow and the text, all at fixed coordinates inside a 150 by 64
 * area.
 */
package net.norralix.quasium.integration.jei;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.Config;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.kiln.KilnBlocks;
import net.norralix.quasium.kiln.NoteInfusion;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * Instructions, not a recipe: how to infuse a note into a tool. The example tool is derived from the
 * note (see {@link net.norralix.quasium.kiln.NoteInfusion}).
 */
public class KilnCategory implements IRecipeCategory<NoteType> {

    /**
     * Each NoteType value is used directly as a recipe entry, so the number of entries is the
     * number of notes that KilnJeiPlugin registers.
     */
    public static final RecipeType<NoteType> RECIPE_TYPE = RecipeType.create("quasium", "kiln", NoteType.class);

    private static final int WIDTH = 150;
    private static final int HEIGHT = 64;
    /**
     * The y where the effect text starts, below the slot row that begins at y 5.
     */
    private static final int TEXT_Y = 28;
    private static final int TEXT_COLOR = 0xFF404040;

    private final Component title;
    private final IDrawable icon;
    private final IDrawable plus;
    private final IDrawable arrow;

    public KilnCategory(IGuiHelper guiHelper) {
        this.title = Component.translatable("quasium.jei.category.kiln");
        this.icon = guiHelper.createDrawableItemLike(KilnBlocks.SMOKE_KILN_ITEM.get());
        this.plus = guiHelper.getRecipePlusSign();
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<NoteType> getRecipeType() {
        return RECIPE_TYPE;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, NoteType note, IFocusGroup focuses) {
        // The example tool is computed once and shared, so the input slot and the infused output
        // show the same base tool.
        ItemStack tool = NoteInfusion.exampleTool(note);
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 5).setStandardSlotBackground()
                .addItemStack(EssenceBottleItem.of(note.id(), ConfigArgs.synced(Config.KILN_ML_PER_ITEM)));
        builder.addSlot(RecipeIngredientRole.INPUT, 41, 5).setStandardSlotBackground().addItemStack(tool);
        // The output slot is at x 96, past the arrow drawn at x 63, and it uses the output slot
        // background to set it apart from the two inputs.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 96, 5).setOutputSlotBackground()
                .addItemStack(NoteInfusion.infused(tool, note));
    }

    @Override
    public void draw(NoteType note, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        // The plus sign sits at x 22, between the bottle slot at x 1 and the tool slot at x 41.
        plus.draw(graphics, 22, 7);
        arrow.draw(graphics, 63, 5);

        Font font = Minecraft.getInstance().font;
        // The effect text is split to fit the full category width, and each line is placed one
        // font line height below the one before it, starting at TEXT_Y.
        List<FormattedCharSequence> lines = font.split(NoteInfusion.effect(note), WIDTH);
        for (int line = 0; line < lines.size(); line++) {
            graphics.drawString(font, lines.get(line), 0, TEXT_Y + line * font.lineHeight, TEXT_COLOR, false);
        }
    }
}
