/*
 * Lays out one ritual recipe, paired with its id in Display, on a 162-by-150 panel. setRecipe
 * places the brazier as station, the catalyst items with their matching previewed results, a row
 * of pedestal ingredients, and a row of essence bottles for the required notes. draw then adds the
 * arrow, the ritual's display name, its summary lines and, when the recipe has one, its research
 * requirement. RitualJeiPlugin registers this category and fills it from RitualRecipes.
 */
package net.norralix.quasium.integration.jei;

import java.util.List;
import java.util.Map;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.mind.client.ResearchLocks;
import net.norralix.quasium.ritual.RitualRecipe;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.RitualSummary;
import net.norralix.quasium.ritual.brazier.RitualRun;

/**
 * The brazier: the catalyst in, the result out, the pedestal materials and
 * required notes below, then the ritual's name and summary.
 */
public class RitualCategory implements IRecipeCategory<RitualCategory.Display> {

    /** One ritual recipe together with its id. */
    public record Display(ResourceLocation id, RitualRecipe recipe) {}

    public static final RecipeType<Display> RECIPE_TYPE =
            RecipeType.create("quasium", "ritual", Display.class);

    /**
     * Vertical layout: the slot row sits at y 1, pedestals at 22, notes at 44, and text starts at
     * 66 with 10-pixel line spacing; SLOT is the horizontal step between slots in a row.
     */
    private static final int WIDTH = 162;
    private static final int HEIGHT = 150;
    private static final int SLOT = 18;
    private static final int PEDESTAL_Y = 22;
    private static final int NOTE_Y = 44;
    private static final int TEXT_Y = 66;
    private static final int LINE = 10;
    private static final int TEXT_COLOR = 0xFF404040;

    private final Component title = Component.translatable("quasium.jei.category.ritual");
    private final IDrawable icon;
    private final IDrawable arrow;

    public RitualCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemLike(RitualRegistry.RITUAL_BRAZIER_ITEM.get());
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<Display> getRecipeType() {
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
    public void setRecipe(IRecipeLayoutBuilder builder, Display display, IFocusGroup focuses) {
        RitualRecipe recipe = display.recipe();

        // The brazier is the station of every ritual.
        builder.addSlot(RecipeIngredientRole.CATALYST, 1, 1)
                .setStandardSlotBackground()
                .addItemStack(RitualRegistry.RITUAL_BRAZIER_ITEM.get().getDefaultInstance());

        // Every item matching the catalyst, each with its own previewed result.
        List<ItemStack> catalysts = List.of(recipe.catalyst().getItems());
        // Results are mapped from the same catalyst list in the same order, so result i is
        // previewFor(catalyst i) and both slots hold equally many stacks.
        var catalyst = builder.addSlot(RecipeIngredientRole.INPUT, 41, 1)
                .setStandardSlotBackground()
                .addItemStacks(catalysts);
        // With the focus link below, JEI cycles catalyst and result in step; unlinked, they would
        // rotate independently and could show a result beside the wrong catalyst.
        var result = builder.addSlot(RecipeIngredientRole.OUTPUT, 101, 1)
                .setOutputSlotBackground()
                .addItemStacks(catalysts.stream().map(recipe::previewFor).toList());
        // Keep catalyst and result cycling together.
        builder.createFocusLink(catalyst, result);

        // Pedestal materials, one slot each.
        List<Ingredient> pedestals = recipe.pedestals();
        // Each pedestal sits one slot step to the right of the last; the third (i = 2) lands at x
        // = 1 + 2 * 18 = 37. No cap is placed on how many are laid out.
        for (int i = 0; i < pedestals.size(); i++) {
            builder.addSlot(RecipeIngredientRole.INPUT, 1 + i * SLOT, PEDESTAL_Y)
                    .setStandardSlotBackground()
                    .addIngredients(pedestals.get(i));
        }

        // Each required note as an essence bottle holding the amount.
        int column = 0;
        // Map entries carry no index, so a separate column counter spaces the bottles; their order
        // follows the map's iteration order, and each bottle's amount is the note's required
        // value.
        for (Map.Entry<NoteType, Integer> note : recipe.notes().entrySet()) {
            builder.addSlot(RecipeIngredientRole.INPUT, 1 + (column++) * SLOT, NOTE_Y)
                    .setStandardSlotBackground()
                    .addItemStack(EssenceBottleItem.of(note.getKey().id(), note.getValue()));
        }
    }

    @Override
    public void draw(Display display, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics,
                     double mouseX, double mouseY) {
        // The arrow sits at x 66, between the catalyst slot at 41 and the result slot at 101.
        arrow.draw(guiGraphics, 66, 2);

        Font font = Minecraft.getInstance().font;
        // The name goes on the first text line, and summary line i on the line below it at 66 + 10
        // * (i + 1), so the first summary line is at y 76.
        guiGraphics.drawString(font, RitualRun.displayName(display.id()),
                0, TEXT_Y, TEXT_COLOR, false);
        // Summary lines under the name.
        List<Component> lines = RitualSummary.lines(display.recipe());
        for (int i = 0; i < lines.size(); i++) {
            guiGraphics.drawString(font, lines.get(i), 0, TEXT_Y + LINE * (i + 1), TEXT_COLOR,
                    false);
        }
        // Research requirement, if any, below the summary.
        display.recipe().research().ifPresent(node ->
                ResearchLocks.draw(guiGraphics, node, 0, TEXT_Y + LINE * (lines.size() + 1) + 2,
                        WIDTH));
    }
}
