/*
 * Defines the JEI category that shows one fermentation recipe as an input item and an output item,
 * with the fermentation time written between them. JEI gets the layout through setRecipe and then
 * calls draw on each frame for the same recipe. The title, icon and blank background are built
 * once in the constructor from the GUI helper and reused for every recipe. Width and height are
 * fixed, so every recipe takes the same 90 by 36 area.
 */
package net.norralix.quasium.integration.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.recipe.FermentationRecipes;

import org.jetbrains.annotations.Nullable;

public class FermentationCategory implements IRecipeCategory<FermentationRecipes.FermentationRecipe> {

    /**
     * Key that JeiRecipeGate maps to the fermentation gate, so hiding or showing the category goes
     * through this same instance.
     */
    public static final RecipeType<FermentationRecipes.FermentationRecipe> RECIPE_TYPE = RecipeType.create("quasium", "fermentation", FermentationRecipes.FermentationRecipe.class);

    private static final int WIDTH = 90;
    private static final int HEIGHT = 36;

    private final Component title;
    private final IDrawable icon;
    private final IDrawable background;
    private final IDrawable arrow;

    public FermentationCategory(IGuiHelper guiHelper) {
        this.title = Component.translatable("quasium.jei.category.fermentation");
        this.icon = guiHelper.createDrawableItemLike(ModBlocks.FERMENTATION_BARREL_ITEM.get());
        // A blank drawable sized to the fixed area, so the category has a size but no painted
        // texture behind the slots.
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<FermentationRecipes.FermentationRecipe> getRecipeType() {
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
    public @Nullable IDrawable getIcon() {
        return icon;
    }

    @Override
    public @Nullable IDrawable getBackground() {
        return background;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, FermentationRecipes.FermentationRecipe recipe, IFocusGroup focuses) {
        // The input slot sits at the left edge and the output 60 pixels to the right, both at y 9,
        // which leaves a gap for the time text.
        builder.addSlot(RecipeIngredientRole.INPUT, 0, 9)
                .addItemStack(recipe.input());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 60, 9)
                .addItemStack(recipe.output());
    }

    @Override
    public void draw(FermentationRecipes.FermentationRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // The recipe time is in game ticks, at 20 per second, and integer division drops any
        // remainder, so 250 ticks shows as 12 s and anything under 20 ticks shows as 0 s.
        int seconds = recipe.time() / 20;

        String timeText = seconds + " s";

        // Drawn at x 30, between the two slots, and at y 22, below them, in opaque grey with no
        // shadow.
        guiGraphics.drawString(
                Minecraft.getInstance().font,
                timeText,
                30,
                22,
                0xFF808080,
                false
        );
    }
}
