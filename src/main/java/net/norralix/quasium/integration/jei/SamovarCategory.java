/*
 * Shows one SamovarBrew on a 150-by-64 panel: the leaves and an empty teapot as inputs, water and
 * fuel as catalysts, and a full teapot as output. draw adds a plus sign between the inputs, an
 * arrow before the output, and the brew's summary wrapped to the panel width beneath the slots.
 * TeaJeiPlugin registers the category and supplies its single brew.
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
import net.norralix.quasium.tea.SamovarBrew;
import net.norralix.quasium.tea.TeaBlocks;

/**
 * The samovar brew: leaves and an empty teapot in, water and fuel as
 * catalysts, a full teapot out, with a wrapped summary below.
 */
public class SamovarCategory implements IRecipeCategory<SamovarBrew> {

    public static final RecipeType<SamovarBrew> RECIPE_TYPE =
            RecipeType.create("quasium", "samovar", SamovarBrew.class);

    /**
     * The text area starts at y 44, below both slot rows at y 5 and 24.
     */
    private static final int WIDTH = 150;
    private static final int HEIGHT = 64;
    private static final int TEXT_Y = 44;
    private static final int TEXT_COLOR = 0xFF404040;

    private final Component title = Component.translatable("quasium.jei.category.samovar");
    private final IDrawable icon;
    private final IDrawable plus;
    private final IDrawable arrow;

    public SamovarCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemLike(TeaBlocks.SAMOVAR_ITEM.get());
        this.plus = guiHelper.getRecipePlusSign();
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<SamovarBrew> getRecipeType() {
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
    public void setRecipe(IRecipeLayoutBuilder builder, SamovarBrew brew, IFocusGroup focuses) {
        // The materials: the leaves and the empty teapot.
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 5)
                .setStandardSlotBackground()
                .addItemStack(brew.leaves());
        // The two inputs sit at x 1 and 41, leaving room for the plus sign drawn at x 22 between
        // them.
        builder.addSlot(RecipeIngredientRole.INPUT, 41, 5)
                .setStandardSlotBackground()
                .addItemStack(brew.emptyTeapot());

        // The catalysts: the water, then the fuel.
        builder.addSlot(RecipeIngredientRole.CATALYST, 1, 24)
                .setStandardSlotBackground()
                .addItemStack(brew.water());
        builder.addSlot(RecipeIngredientRole.CATALYST, 21, 24)
                .setStandardSlotBackground()
                .addItemStack(brew.fuel());

        // The output sits at x 96, after the arrow drawn at x 63.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 96, 5)
                .setOutputSlotBackground()
                .addItemStack(brew.fullTeapot());
    }

    @Override
    public void draw(SamovarBrew brew, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics,
                     double mouseX, double mouseY) {
        plus.draw(guiGraphics, 22, 7);
        arrow.draw(guiGraphics, 63, 5);

        Font font = Minecraft.getInstance().font;
        // font.split wraps the summary to the panel width; each following line is drawn 9 pixels
        // lower, so the third line starts at 44 + 2 * 9 = 62.
        List<FormattedCharSequence> lines = font.split(brew.summary(), WIDTH);
        for (int i = 0; i < lines.size(); i++) {
            guiGraphics.drawString(font, lines.get(i), 0, TEXT_Y + i * 9, TEXT_COLOR, false);
        }
    }
}
