// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.GuiGraphics;

/** A region the recipe paints itself; the stand-in never calls the painter. */
public class DrawableWidget extends Widget {
    @FunctionalInterface
    public interface DrawableWidgetConsumer {
        void render(GuiGraphics draw, int mouseX, int mouseY, float delta);
    }

    private final DrawableWidgetConsumer consumer;

    public DrawableWidget(int x, int y, int width, int height, DrawableWidgetConsumer consumer) {
        super(x, y, width, height);
        this.consumer = consumer;
    }

    public DrawableWidgetConsumer getConsumer() {
        return consumer;
    }
}
