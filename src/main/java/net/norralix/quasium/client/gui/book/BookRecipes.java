/*
 * Draws recipe diagrams for the book screen: crafting grids, cooking and single-item conversions,
 * anvil recipes and rituals. Each diagram is built from slots, an arrow and an enlarged output
 * slot, placed at offsets that fit the box sizes reported by width, height,
 * ANVIL_WIDTH/ANVIL_HEIGHT and ritualHeight. Callers check supports, reserve the reported box and
 * then call draw into it. Every stack passes through item, which skips empty stacks and registers
 * each drawn stack with the BookHover, so tooltips follow what is on screen. Ingredients that
 * match several items rotate through them once per second via cycle.
 */
package net.norralix.quasium.client.gui.book;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.ritual.RitualRecipe;

final class BookRecipes {
    static final int ANVIL_WIDTH = 136;
    static final int ANVIL_HEIGHT = 40;

    /**
     * Side length of the output slot. The item is inset by 5 so the 16-pixel icon sits centred:
     * (26 - 16) / 2 = 5.
     */
    private static final int OUTPUT = 26;
    /**
     * Vertical space taken by the ritual header (catalyst, arrow, preview) before the first slot
     * row.
     */
    private static final int RITUAL_HEAD = 30;
    /**
     * Header layout: an 18-pixel input at 0, the arrow from 24 to 48, and the 26-pixel output from
     * 54 to 80.
     */
    private static final int RITUAL_HEAD_WIDTH = 80;
    /**
     * Slots per ritual row; rows and slotRows both wrap on this count.
     */
    private static final int RITUAL_ROW = 7;

    private BookRecipes() {
    }

    /**
     * Only these three kinds have a matching layout in draw. Any other recipe would fall into
     * draw's single-input branch, so check this first.
     */
    static boolean supports(final Recipe<?> recipe) {
        return recipe instanceof CraftingRecipe || recipe instanceof AbstractCookingRecipe
                || recipe instanceof SingleItemRecipe;
    }

    /**
     * Crafting: the 54-pixel grid, the arrow at 60 and the output at 90 + 26 = 116. The other
     * layouts end at 54 + 26 = 80, leaving 2 pixels spare.
     */
    static int width(final Recipe<?> recipe) {
        return recipe instanceof CraftingRecipe ? 116 : 82;
    }

    static int height(final Recipe<?> recipe) {
        // Crafting needs 58 to fit the 3 by 18 grid shifted down by 2. Cooking needs 40 for the
        // flame under the input, which ends at 36. The rest only needs to hold the 26-pixel output
        // drawn at y + 2.
        return recipe instanceof CraftingRecipe ? 58 : recipe instanceof AbstractCookingRecipe ? 40 : 30;
    }

    static void draw(final GuiGraphics g, final Font font, final RecipeHolder<?> holder, final int x, final int y,
            final BookHover hover) {
        final Recipe<?> recipe = holder.value();
        // The result is read through the client level's registries, so draw needs a loaded client
        // level.
        final ItemStack result = recipe.getResultItem(Minecraft.getInstance().level.registryAccess());

        if (recipe instanceof CraftingRecipe crafting) {
            grid(g, font, crafting, x, y + 2, hover);

            arrow(g, x + 60, y + 21);

            output(g, font, result, x + 90, y + 16, hover);
        } else if (recipe instanceof AbstractCookingRecipe) {
            // Cooking and single-item layouts show only the first ingredient, cycled through its
            // matching items.
            input(g, font, cycle(List.of(recipe.getIngredients().get(0).getItems())), x, y + 2, hover);

            // The flame sits directly under the input slot to mark a cooking recipe.
            g.blitSprite(BookArt.FLAME, x + 2, y + 22, 14, 14);

            arrow(g, x + 24, y + 11);

            output(g, font, result, x + 54, y + 6, hover);
        } else {
            // Input at y + 6 and output at y + 2 share a centre line at y + 15 (6 + 9 = 2 + 13).
            input(g, font, cycle(List.of(recipe.getIngredients().get(0).getItems())), x, y + 6, hover);

            arrow(g, x + 24, y + 7);

            output(g, font, result, x + 54, y + 2, hover);
        }
    }

    static void drawAnvil(final GuiGraphics g, final Font font, final AnvilRecipes.AnvilRecipe recipe, final int x,
            final int y, final BookHover hover) {
        // Three input slots are always drawn, but only those below the recipe's input count get an
        // item. The hammer, arrow and output then end at x + 136, which is ANVIL_WIDTH.
        for (int i = 0; i < 3; i++) {
            final int sx = x + i * 20;

            BookArt.slot(g, sx, y + 4, 18);

            if (i < recipe.inputs().size()) {
                item(g, font, cycle(recipe.shownIn(i)), sx + 1, y + 5, hover);
            }
        }

        // The hammer icon is drawn bare, without a slot, between the inputs and the arrow.
        item(g, font, new ItemStack(ModItems.NETHERITE_HAMMER.get()), x + 62, y + 5, hover);

        arrow(g, x + 82, y + 5);

        output(g, font, new ItemStack(recipe.output().get()), x + 110, y, hover);

        // The info line at y + 30 stays inside ANVIL_HEIGHT of 40.
        g.drawString(font, recipe.bookInfo(), x, y + 30, BookArt.palette().muted(), false);
    }

    static int ritualHeight(final RitualRecipe recipe) {
        // Example: 9 pedestals give rows(9) = 2 and 3 notes give 1, so the height is 30 + 3 * 18 +
        // 2 = 86. An empty list adds no rows.
        return RITUAL_HEAD + (rows(recipe.pedestals().size()) + rows(recipe.notes().size())) * 18 + 2;
    }

    static void drawRitual(final GuiGraphics g, final Font font, final RitualRecipe recipe, final int x, final int y,
            final int width, final BookHover hover) {
        // Centres the 80-pixel header within the given width.
        final int bx = x + (width - RITUAL_HEAD_WIDTH) / 2;

        final ItemStack catalyst = cycle(List.of(recipe.catalyst().getItems()));

        input(g, font, catalyst, bx, y + 4, hover);

        arrow(g, bx + 24, y + 5);

        // The preview is taken from the same cycled catalyst, so input and output change together.
        output(g, font, recipe.previewFor(catalyst), bx + 54, y, hover);

        // Note rows start at the y where the pedestal rows end, so the two grids stack with no
        // gap, as ritualHeight assumes.
        final int pedestalsEnd = slotRows(g, font, recipe.pedestals().stream()
                .map(ingredient -> List.of(ingredient.getItems())).toList(), x, y + RITUAL_HEAD,
                width, hover);

        slotRows(g, font, recipe.notes().entrySet().stream()
                .map(note -> List.of(
                        EssenceBottleItem.of(note.getKey().id(), note.getValue())))
                .toList(), x, pedestalsEnd, width, hover);
    }

    /// Wrapped slot grid, centred, drawn as seven-wide rows.
    /// Returns the y under the last row.
    private static int slotRows(final GuiGraphics g, final Font font, final List<List<ItemStack>> slots, final int x,
            final int y, final int width, final BookHover hover) {
        for (int i = 0; i < slots.size(); i++) {
            final int row = i / RITUAL_ROW;
            final int inRow = Math.min(RITUAL_ROW, slots.size() - row * RITUAL_ROW);
            // Each row is centred on its own slot count. Example: with 9 slots in a width of 140,
            // row 0 holds 7 and starts at x + 7, and row 1 holds 2 and starts at x + 52. Slot 8
            // therefore lands at x + 70.
            final int sx = x + (width - inRow * 18) / 2 + i % RITUAL_ROW * 18;
            final int sy = y + row * 18;

            BookArt.slot(g, sx, sy, 18);
            item(g, font, cycle(slots.get(i)), sx + 1, sy + 1, hover);
        }

        return y + rows(slots.size()) * 18;
    }

    private static int rows(final int slots) {
        // Ceiling division: 7 slots give 1 row, 8 give 2 and 0 give 0.
        return (slots + RITUAL_ROW - 1) / RITUAL_ROW;
    }

    static void item(final GuiGraphics g, final Font font, final ItemStack stack, final int x, final int y,
            final BookHover hover) {
        // An empty stack draws nothing and registers no hover, which leaves a blank slot.
        if (stack.isEmpty()) {
            return;
        }

        g.renderItem(stack, x, y);
        g.renderItemDecorations(font, stack, x, y);
        hover.item(x, y, stack);
    }

    private static void grid(final GuiGraphics g, final Font font, final CraftingRecipe recipe, final int x, final int y,
            final BookHover hover) {
        final NonNullList<Ingredient> ingredients = recipe.getIngredients();

        // Shapeless recipes are treated as 3 wide and fill the grid row by row in list order.
        final int width = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                final int sx = x + col * 18;
                final int sy = y + row * 18;

                BookArt.slot(g, sx, sy, 18);

                // Example: in a 2-wide shaped recipe, row 1, column 0 maps to index 2, and column
                // 2 is skipped because col >= width.
                final int index = row * width + col;

                // All nine slot backgrounds are drawn before this check, so the grid always
                // appears as 3 by 3.
                if (col >= width || index >= ingredients.size()) {
                    continue;
                }

                item(g, font, cycle(List.of(ingredients.get(index).getItems())), sx + 1, sy + 1, hover);
            }
        }
    }

    private static void input(final GuiGraphics g, final Font font, final ItemStack stack, final int x, final int y,
            final BookHover hover) {
        BookArt.slot(g, x, y, 18);
        item(g, font, stack, x + 1, y + 1, hover);
    }

    private static void output(final GuiGraphics g, final Font font, final ItemStack stack, final int x, final int y,
            final BookHover hover) {
        BookArt.slot(g, x, y, OUTPUT);

        item(g, font, stack, x + 5, y + 5, hover);
    }

    private static void arrow(final GuiGraphics g, final int x, final int y) {
        g.blitSprite(BookArt.ARROW, x, y, 24, 16);
    }

    private static ItemStack cycle(final List<ItemStack> options) {
        // Picks the option at (whole seconds of the millisecond clock) mod size. With 3 options at
        // 7500 ms this is index 1. An empty list yields the empty stack, which item skips.
        return options.isEmpty() ? ItemStack.EMPTY : options.get(
                (int) (Util.getMillis() / 1000 % options.size()));
    }
}
