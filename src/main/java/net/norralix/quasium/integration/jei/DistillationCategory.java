/*
 * Defines the JEI category that shows a NoteProfile as distillation: every source stack in one
 * input slot on the left, an arrow, and a row of essence outputs with an amount label under each.
 * setRecipe spaces the outputs with OUTPUT_X and OUTPUT_STEP, and draw uses the same constants for
 * the labels. The labels line up with the slots only because both methods share them.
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
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.magic.NoteProfile;

import org.jetbrains.annotations.Nullable;

public class DistillationCategory implements IRecipeCategory<NoteProfile> {
    public static final RecipeType<NoteProfile> RECIPE_TYPE =
            RecipeType.create("quasium", "distillation", NoteProfile.class);

    private static final int WIDTH = 150;
    private static final int HEIGHT = 44;

    /** X of the first output slot; the input slot sits on the left. */
    private static final int OUTPUT_X = 52;

    /** Horizontal distance between output slots. */
    private static final int OUTPUT_STEP = 24;

    private final Component title;
    private final IDrawable icon;
    private final IDrawable arrow;

    public DistillationCategory(IGuiHelper guiHelper) {
        this.title = Component.translatable("quasium.jei.category.distillation");
        this.icon = guiHelper.createDrawableItemLike(ModBlocks.DISTILLATION_CUBE_ITEM.get());
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<NoteProfile> getRecipeType() {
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

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, NoteProfile profile, IFocusGroup focuses) {
        // One slot with every source stack of this profile -- JEI rotates the stack.
        builder.addSlot(RecipeIngredientRole.INPUT, 4, 10)
                .addItemStacks(profile.sourceStacks());

        // One output slot is added per essence stack, placed left to right.
        List<ItemStack> outputs = profile.essenceStacks();
        for (int index = 0; index < outputs.size(); index++) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X + index * OUTPUT_STEP, 10)
                    .addItemStack(outputs.get(index));
        }
    }

    @Override
    public void draw(NoteProfile profile, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        // The arrow sits between the input slot at x 4 and the first output at x 52.
        this.arrow.draw(graphics, 24, 10);

        // The amount of each note under its output column, in the note's color.
        int index = 0;
        // Labels advance one column per entry, in the notes map's iteration order, with index
        // picking the column.
        for (var note : profile.notes().entrySet()) {
            Component ml = Component.translatable("gui.quasium.ml", note.getValue());
            graphics.drawString(
                    Minecraft.getInstance().font,
                    ml,
                    OUTPUT_X + index * OUTPUT_STEP,
                    30,
                    0xFF000000 | note.getKey().color(),
                    true);
            index++;
        }
    }
}
