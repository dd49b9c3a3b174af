/*
 * Defines the JEI category for drying recipes: a 90 × 36 blank panel with the display input on the
 * left, the output at x 60, and the drying time in whole seconds drawn between and below them.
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
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.recipe.DryingRecipes;

import org.jetbrains.annotations.Nullable;

public class DryingCategory implements IRecipeCategory<DryingRecipes.DryingRecipe> {
    public static final RecipeType<DryingRecipes.DryingRecipe> RECIPE_TYPE =
            RecipeType.create("quasium", "drying", DryingRecipes.DryingRecipe.class);

    private static final int WIDTH = 90;
    private static final int HEIGHT = 36;

    private final Component title;
    private final IDrawable icon;
    private final IDrawable background;
    private final IDrawable arrow;

    /**
     * Title, icon and drawables are built once from the helper, and the getters return them
     * unchanged.
     */
    public DryingCategory(IGuiHelper guiHelper) {
        this.title = Component.translatable("quasium.jei.category.drying");
        this.icon = guiHelper.createDrawableItemLike(ModBlocks.DRYING_SHELF_ITEM.get());
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<DryingRecipes.DryingRecipe> getRecipeType() {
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

    @Nullable
    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Nullable
    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, DryingRecipes.DryingRecipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, 0, 9)
                .addItemStack(new ItemStack(recipe.displayInput().get()));

        // The output supplier is resolved each time JEI lays out the recipe, building a fresh
        // one-item stack.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 60, 9)
                .addItemStack(new ItemStack(recipe.output().get()));
    }

    @Override
    public void draw(DryingRecipes.DryingRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // dryingTime counts game ticks at 20 per second. Integer division drops the remainder, so
        // 70 ticks shows as 3 s and 19 ticks as 0 s.
        int seconds = recipe.dryingTime() / 20;

        String timeText = seconds + " s";
        // The grey text at y 22 sits below the slots at y 9.
        guiGraphics.drawString(Minecraft.getInstance().font, timeText, 30, 22, 0xFF808080, false);
    }
}
