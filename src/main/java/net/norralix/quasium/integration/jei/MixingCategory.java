/*
 * Lays out a mixing recipe in JEI: a bottle and a catalyst item as inputs and a result item as the
 * output, in one row with a plus sign and an arrow between them. Under the slots, draw writes the
 * needed essence amount in the note's colour and, if the recipe has a research requirement, draws
 * it through ResearchLocks. setRecipe and draw use the same fixed coordinates inside a 118 by 56
 * area.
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
import net.norralix.quasium.block.MixingBlocks;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.mind.client.ResearchLocks;
import net.norralix.quasium.recipe.MixingRecipe;

public class MixingCategory implements IRecipeCategory<MixingRecipe> {

    /**
     * Key that JeiRecipeGate maps to the mixing gate, so locking that gate hides this whole
     * category.
     */
    public static final RecipeType<MixingRecipe> RECIPE_TYPE = RecipeType.create("quasium", "mixing", MixingRecipe.class);

    private static final int WIDTH = 118;
    private static final int TEXT_HEIGHT = 34;
    /**
     * The slot row plus the text and research area below it: 34 + 22 = 56 pixels.
     */
    private static final int HEIGHT = TEXT_HEIGHT + 22;

    private final Component title;
    private final IDrawable icon;
    private final IDrawable plus;
    private final IDrawable arrow;

    public MixingCategory(IGuiHelper guiHelper) {
        this.title = Component.translatable("quasium.jei.category.mixing");
        this.icon = guiHelper.createDrawableItemLike(MixingBlocks.MIXING_TABLE_ITEM.get());
        this.plus = guiHelper.getRecipePlusSign();
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<MixingRecipe> getRecipeType() {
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
    public void setRecipe(IRecipeLayoutBuilder builder, MixingRecipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 5).setStandardSlotBackground().addItemStack(recipe.bottle());
        // The catalyst and result are stored as items, so each is shown as a new stack of one.
        builder.addSlot(RecipeIngredientRole.INPUT, 41, 5).setStandardSlotBackground().addItemStack(new ItemStack(recipe.catalyst()));
        builder.addSlot(RecipeIngredientRole.OUTPUT, 96, 5).setOutputSlotBackground().addItemStack(new ItemStack(recipe.result()));
    }

    @Override
    public void draw(MixingRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        plus.draw(graphics, 22, 7);
        arrow.draw(graphics, 63, 5);
        // The required amount of essence, colored like its note.
        NoteType note = NoteType.byId(recipe.essence());
        // A note that cannot be found gets opaque grey. Otherwise the alpha byte is forced on, so
        // a note colour of 0x3366CC is drawn as 0xFF3366CC and does not come out fully
        // transparent.
        int color = note == null ? 0xFFA0A0A0 : 0xFF000000 | note.color();
        // The amount line at y 25, below the slots, is drawn with a shadow, and the millilitre
        // value is passed as the argument of the translated text.
        graphics.drawString(Minecraft.getInstance().font, Component.translatable("gui.quasium.ml", recipe.ml()), 1, 25, color, true);
        // Only recipes that have a research node draw it, at y 36, with the width limited to WIDTH
        // - 1, that is 117 pixels, to match the x offset of 1.
        recipe.research().ifPresent(node -> ResearchLocks.draw(graphics, node, 1, 36, WIDTH - 1));
    }
}
