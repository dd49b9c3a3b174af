/*
 * Defines the JEI category for essence recipes in a 120 × 54 blank panel. Two inputs sit side by
 * side, the ingredient alternatives and then the bottle, followed by an arrow and the output on
 * the right. setRecipe places the slots, and draw adds the arrow and a fixed label, both at
 * hand-placed coordinates in the same panel.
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
import net.norralix.quasium.recipe.EssenceRecipes;

import org.jetbrains.annotations.Nullable;

/**
 * Shows which bottle to use with which ingredient to get each essence.
 */
public class EssenceCategory implements IRecipeCategory<EssenceRecipes.EssenceRecipe> {
    public static final RecipeType<EssenceRecipes.EssenceRecipe> RECIPE_TYPE =
            RecipeType.create("quasium", "essence", EssenceRecipes.EssenceRecipe.class);

    private static final int WIDTH = 120;
    private static final int HEIGHT = 54;

    private final Component title;
    private final IDrawable icon;
    private final IDrawable background;
    private final IDrawable arrow;

    public EssenceCategory(IGuiHelper guiHelper) {
        this.title = Component.translatable("quasium.jei.category.essence");
        this.icon = guiHelper.createDrawableItemLike(ModBlocks.ESSENCE_PRESS_ITEM.get());
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<EssenceRecipes.EssenceRecipe> getRecipeType() {
        return RECIPE_TYPE;
    }

    @Override
    public Component getTitle() {
        return this.title;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Nullable
    @Override
    public IDrawable getIcon() {
        return this.icon;
    }

    @Nullable
    @Override
    public IDrawable getBackground() {
        return this.background;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, EssenceRecipes.EssenceRecipe recipe, IFocusGroup focuses) {
        // ingredientAlternatives supplies every stack that counts as the ingredient, so this one
        // slot cycles through them.
        builder.addSlot(RecipeIngredientRole.INPUT, 2, 18).addItemStacks(EssenceRecipes.ingredientAlternatives(recipe));
        // The bottle goes in the second input slot, 22 pixels to the right of the first.
        builder.addSlot(RecipeIngredientRole.INPUT, 24, 18).addItemStack(recipe.bottle());

        // The output sits near the right edge; an 18-pixel slot at x 92 ends at 110.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 92, 18).addItemStack(recipe.output());
    }

    @Override
    public void draw(EssenceRecipes.EssenceRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // The arrow is drawn at x 58, between the bottle slot, which ends at 42, and the output at
        // 92.
        this.arrow.draw(guiGraphics, 58, 20);

        // The fixed ×4 label is drawn under the first input slot at y 38, below the slots that
        // start at y 18.
        guiGraphics.drawString(Minecraft.getInstance().font, "×4", 7, 38, 0xFF808080, false);
    }
}
