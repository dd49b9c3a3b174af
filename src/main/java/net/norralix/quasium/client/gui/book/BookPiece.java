/*
 * Models each block of an article as a sealed set of seven records that report a fixed height and
 * then draw themselves at a given top-left within a column width. Drawing feeds the shared
 * BookHover, so a piece registers what lies under the mouse while it draws. Text lines carry their
 * colour and are already wrapped, and recipe-like pieces centre themselves in the column using
 * sizes from BookRecipes. Heights come either from constants or from the data alone, never from a
 * font.
 */
package net.norralix.quasium.client.gui.book;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.ritual.RitualRecipe;

/**
 * One vertically stacked block of an article: a line of text, or a recipe laid
 * out in its block-specific frame. Height is known before anything draws, so the
 * pages can be laid out first.
 */
public sealed interface BookPiece
        permits BookPiece.Line, BookPiece.Gap, BookPiece.Items, BookPiece.Recipe,
        BookPiece.Anvil, BookPiece.Ritual, BookPiece.Notice {
    /**
     * One text line is 10 px; a gap is half of that.
     */
    int LINE = 10;
    /** A run of items: one step each. */
    int ICON_STEP = 20;

    /**
     * Must match the space draw actually uses, since pages are laid out from this value before
     * anything is drawn.
     */
    int height();

    /**
     * x and y are the piece's top-left, width is the column it may fill, and hover collects the
     * tooltip candidates.
     */
    void draw(GuiGraphics graphics, Font font, final int x, final int y,
              final int width, final BookHover hover);

    /** A line of body text, as font splits it. */
    record Line(FormattedCharSequence text, int color) implements BookPiece {
        @Override
        public int height() {
            return LINE;
        }

        @Override
        public void draw(final GuiGraphics graphics, final Font font, final int x, final int y,
                         final int width, final BookHover hover) {
            graphics.drawString(font, this.text, x, y, this.color, false);
        }
    }

    record Gap() implements BookPiece {
        @Override
        public int height() {
            return LINE / 2;
        }

        @Override
        public void draw(final GuiGraphics graphics, final Font font, final int x, final int y,
                         final int width, final BookHover hover) {
        }
    }

    record Items(List<ItemStack> stacks) implements BookPiece {
        @Override
        public int height() {
            return ICON_STEP;
        }

        @Override
        public void draw(final GuiGraphics graphics, final Font font, final int x, final int y,
                         final int width, final BookHover hover) {
            // Centres the row: n icons span n×20 − 4 px, as the last icon has no trailing spacing;
            // three icons in a 120 px column start (120 − 56) / 2 = 32 px in.
            final int left = x + (width - this.stacks.size() * ICON_STEP + 4) / 2;
            for (int i = 0; i < this.stacks.size(); i++) {
                // The 2 px offset centres each 16 px icon vertically in the 20 px row.
                BookRecipes.item(graphics, font, this.stacks.get(i), left + i * ICON_STEP, y + 2, hover);
            }
        }
    }

    /** A recipe, in its block's own shape, centred. */
    record Recipe(RecipeHolder<?> holder) implements BookPiece {
        @Override
        public int height() {
            // Height depends on the recipe's type, as BookRecipes measures it.
            return BookRecipes.height(this.holder.value());
        }

        @Override
        public void draw(final GuiGraphics graphics, final Font font, final int x, final int y,
                         final int width, final BookHover hover) {
            BookRecipes.draw(graphics, font, this.holder,
                    x + (width - BookRecipes.width(this.holder.value())) / 2, y, hover);
        }
    }

    /** An anvil recipe's own panel, centred. */
    record Anvil(AnvilRecipes.AnvilRecipe recipe) implements BookPiece {
        @Override
        public int height() {
            // The anvil panel is a fixed 136 × 40, so a 160 px column puts it 12 px in.
            return 40;
        }

        @Override
        public void draw(final GuiGraphics graphics, final Font font, final int x, final int y,
                         final int width, final BookHover hover) {
            BookRecipes.drawAnvil(graphics, font, this.recipe, x + (width - 136) / 2, y, hover);
        }
    }

    /** A rite block. */
    record Ritual(RitualRecipe recipe) implements BookPiece {
        @Override
        public int height() {
            return BookRecipes.ritualHeight(this.recipe);
        }

        @Override
        public void draw(final GuiGraphics graphics, final Font font, final int x, final int y,
                         final int width, final BookHover hover) {
            // Rites get the full column width and do their own layout, with no centring here.
            BookRecipes.drawRitual(graphics, font, this.recipe, x, y, width, hover);
        }
    }

    /** A padlock and its words, for a locked article. */
    record Notice(Component text) implements BookPiece {
        @Override
        public int height() {
            // 18 px leaves room for the 14 px padlock drawn 1 px down.
            return 18;
        }

        @Override
        public void draw(final GuiGraphics graphics, final Font font, final int x, final int y,
                         final int width, final BookHover hover) {
            graphics.blitSprite(BookArt.LOCK, x, y + 1, BookArt.LOCK_W, BookArt.LOCK_H);
            // The text starts 5 px right of the padlock and is drawn on one line without wrapping.
            graphics.drawString(font, this.text, x + BookArt.LOCK_W + 5, y + 4, BookArt.palette().accent(), false);
        }
    }
}
