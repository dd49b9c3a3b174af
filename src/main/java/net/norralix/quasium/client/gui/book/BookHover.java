package net.norralix.quasium.client.gui.book;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The single pass that decides what the book's tooltip explains - every block
 * registers itself here while it renders, and the page draws one tooltip at the
 * end. An item under the mouse wins over text.
 */
public final class BookHover {
    private final int mouseX;
    private final int mouseY;
    private ItemStack stack = ItemStack.EMPTY;
    private Component text;

    public BookHover(final int mouseX, final int mouseY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public boolean over(final int x, final int y, final int width, final int height) {
        // Half-open bounds: x and y are inclusive, x + width and y + height exclusive.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void item(final int x, final int y, final ItemStack candidate) {
        // Only a 16x16 item area counts, and empty stacks never register. A later registration
        // overwrites an earlier one.
        if (!candidate.isEmpty() && over(x, y, 16, 16)) {
            this.stack = candidate;
        }
    }

    public void text(final int x, final int y, final int width, final int height, final Component candidate) {
        if (over(x, y, width, height)) {
            // The last text region registered under the mouse wins.
            this.text = candidate;
        }
    }

    public void render(final GuiGraphics graphics, final Font font) {
        // An item beats text whatever order they were registered in.
        if (!this.stack.isEmpty()) {
            graphics.renderTooltip(font, this.stack, this.mouseX, this.mouseY);
        } else if (this.text != null) {
            // Text tooltips wrap at 200 px.
            graphics.renderTooltip(font, font.split(this.text, 200), this.mouseX, this.mouseY);
        }
    }
}
