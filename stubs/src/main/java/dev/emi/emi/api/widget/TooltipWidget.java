// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.widget;

import java.util.List;
import net.minecraft.network.chat.Component;

/** Text shown while the mouse is over the region. */
public class TooltipWidget extends Widget {
    private final List<Component> text;

    public TooltipWidget(List<Component> text, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.text = List.copyOf(text);
    }

    public List<Component> getText() {
        return text;
    }
}
