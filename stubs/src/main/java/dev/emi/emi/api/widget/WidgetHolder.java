// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.widget;

import java.util.List;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public interface WidgetHolder {
    int getWidth();

    int getHeight();

    <T extends Widget> T add(T widget);

    default SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        return add(new SlotWidget(stack, x, y));
    }

    /** An empty slot. */
    default SlotWidget addSlot(int x, int y) {
        return add(new SlotWidget(null, x, y));
    }

    default TextureWidget addTexture(EmiTexture texture, int x, int y) {
        return add(new TextureWidget(texture, x, y));
    }

    default TextWidget addText(Component text, int x, int y, int color, boolean shadow) {
        return add(new TextWidget(text, null, x, y, color, shadow));
    }

    default TextWidget addText(FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return add(new TextWidget(null, text, x, y, color, shadow));
    }

    default DrawableWidget addDrawable(int x, int y, int width, int height, DrawableWidget.DrawableWidgetConsumer consumer) {
        return add(new DrawableWidget(x, y, width, height, consumer));
    }

    default TooltipWidget addTooltipText(List<Component> text, int x, int y, int width, int height) {
        return add(new TooltipWidget(text, x, y, width, height));
    }
}
