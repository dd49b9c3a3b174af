/*
 * Defines the JEI category for anvil recipes: a fixed-size blank panel with one row of slots, text
 * for the hit count and a rule, and an optional research lock below. setRecipe places the inputs,
 * a fixed hammer catalyst and the output. draw then paints the text and the lock, using
 * TEXT_HEIGHT to keep the lock under the text.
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
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.mind.client.ResearchLocks;
import net.norralix.quasium.recipe.AnvilRecipes;

import org.jetbrains.annotations.Nullable;

public class AnvilCategory implements IRecipeCategory<AnvilRecipes.AnvilRecipe> {
    public static final RecipeType<AnvilRecipes.AnvilRecipe> RECIPE_TYPE =
            RecipeType.create("quasium", "anvil", AnvilRecipes.AnvilRecipe.class);

    private static final int WIDTH = 120;

    /** Height of the slot and text area above the research lock. */
    private static final int TEXT_HEIGHT = 60;

    /**
     * The extra 22 pixels below the text area hold the research lock, for a total height of 82.
     */
    private static final int HEIGHT = TEXT_HEIGHT + 22;

    private final Component title;
    private final IDrawable icon;
    private final IDrawable background;

    public AnvilCategory(IGuiHelper guiHelper) {
        this.title = Component.translatable("quasium.jei.category.anvil");
        // The hammer is both the category icon and the catalyst shown in every recipe.
        this.icon = guiHelper.createDrawableItemLike(ModItems.NETHERITE_HAMMER.get());
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
    }

    @Override
    public RecipeType<AnvilRecipes.AnvilRecipe> getRecipeType() {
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
    public void setRecipe(IRecipeLayoutBuilder builder, AnvilRecipes.AnvilRecipe recipe, IFocusGroup focuses) {
        // One row at y=5: inputs padded to three slots, then the hammer, then the output.
        int x = 0;
        // Each filled input sits 20 pixels right of the previous one, and shownIn(index) supplies
        // the stacks for that slot.
        for (int index = 0; index < recipe.inputs().size(); index++) {
            builder.addSlot(RecipeIngredientRole.INPUT, x, 5)
                    .addItemStacks(recipe.shownIn(index));
            x += 20;
        }
        // Empty slots pad the row to three inputs, so with fewer inputs the hammer still lands at
        // x 60. With three or more inputs this loop adds nothing.
        for (int index = recipe.inputs().size(); index < 3; index++) {
            builder.addSlot(RecipeIngredientRole.INPUT, x, 5);
            x += 20;
        }

        // Catalyst slot: the hammer.
        builder.addSlot(RecipeIngredientRole.CATALYST, x, 5)
                .addItemStack(new ItemStack(ModItems.NETHERITE_HAMMER.get()));

        // The output is pinned to the right edge at 120 - 20 = 100, however many inputs come
        // before it.
        builder.addSlot(RecipeIngredientRole.OUTPUT, WIDTH - 20, 5)
                .addItemStack(new ItemStack(recipe.output().get()));
    }

    @Override
    public void draw(AnvilRecipes.AnvilRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics,
                     double mouseX, double mouseY) {
        // Hits needed and the KAIF rule.
        String hitsText = recipe.hitsRequired() + " hits";
        guiGraphics.drawString(Minecraft.getInstance().font, hitsText, 40, 38, 0xFF808080, false);
        // getString flattens the rule component to plain text before it is drawn.
        String kaifText = recipe.kaifRule().getString();
        guiGraphics.drawString(Minecraft.getInstance().font, kaifText, 40, 48, 0xFF808080, false);

        // Research lock under the text.
        if (recipe.research() != null) {
            // The lock starts two pixels below the 60-pixel text area, at y 62, and spans the full
            // panel width. Recipes without research skip it.
            ResearchLocks.draw(guiGraphics, recipe.research(), 0, TEXT_HEIGHT + 2, WIDTH);
        }
    }
}
