/*
 * Lays out a soaking recipe on a blank 130-by-60 panel. A left slot cycles through the fermented
 * leaves, the row below holds the essences and molasses when the recipe has them, and the output
 * sits to the right, with a time label in grey between inputs and output.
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
import net.norralix.quasium.recipe.SoakingRecipes;

import org.jetbrains.annotations.Nullable;

/**
 * Registered from QuasiumJeiPlugin, which also lists the soaking bowl and a stick as its
 * catalysts.
 */
public class SoakingCategory implements IRecipeCategory<SoakingRecipes.SoakingRecipe> {

    public static final RecipeType<SoakingRecipes.SoakingRecipe> RECIPE_TYPE =
            RecipeType.create("quasium", "soaking", SoakingRecipes.SoakingRecipe.class);

    private static final int WIDTH = 130;
    private static final int HEIGHT = 60;

    private final Component title;
    private final IDrawable icon;
    private final IDrawable background;

    public SoakingCategory(IGuiHelper guiHelper) {
        this.title = Component.translatable("quasium.jei.category.soaking");
        this.icon = guiHelper.createDrawableItemLike(ModBlocks.SOAKING_BOWL_ITEM.get());
        // A blank drawable of the panel's own size, returned by getBackground so JEI has a
        // backdrop matching getWidth and getHeight.
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
    }

    @Override
    public RecipeType<SoakingRecipes.SoakingRecipe> getRecipeType() {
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

    /**
     * Unlike the other categories here, these slots get no slot background.
     */
    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, SoakingRecipes.SoakingRecipe recipe, IFocusGroup focuses) {
        // Source leaf slot - left
        builder.addSlot(RecipeIngredientRole.INPUT, 0, 9)
                .addItemStacks(recipe.fermentedLeaves());

        // Essence slot - shows all matching essences
        if (recipe.essences() != null && !recipe.essences().isEmpty()) {
            // The essence slot is added only when the list is non-null and non-empty, and the
            // molasses slot only when molasses is non-null, so a recipe without them leaves no
            // empty slot.
            builder.addSlot(RecipeIngredientRole.INPUT, 0, 31)
                    .addItemStacks(recipe.essences());
        }

        if (recipe.molasses() != null) {
            builder.addSlot(RecipeIngredientRole.INPUT, 22, 31)
                    .addItemStack(recipe.molasses());
        }

        // Output
        builder.addSlot(RecipeIngredientRole.OUTPUT, 100, 9)
                .addItemStack(recipe.output());
    }

    @Override
    public void draw(SoakingRecipes.SoakingRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // Draw soaking time
        int seconds = 10;
        String timeText = seconds + "s";
        // Drawn at x 70, between the inputs at x 0 and 22 and the output at x 100.
        guiGraphics.drawString(Minecraft.getInstance().font, timeText,
                70, 22, 0xFF808080, false);
    }
}
