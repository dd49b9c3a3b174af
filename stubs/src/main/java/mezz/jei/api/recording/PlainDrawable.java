// Stand-in for mezz.jei (not served by any registry): the recording side the host runs the plugins against.
package mezz.jei.api.recording;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.client.gui.GuiGraphics;

/** A drawable of a given size that draws nothing; {@code kind} says what it stands for. */
public record PlainDrawable(String kind, int width, int height) implements IDrawable {
    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
    }
}
