// Stand-in for dev.emi (not served by any registry): only what quasium calls.
package dev.emi.emi.api.widget;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;

/** One line of text: a component or an already split sequence. */
public class TextWidget extends Widget {
    @Nullable
    private final Component component;
    @Nullable
    private final FormattedCharSequence sequence;
    private final int color;
    private final boolean shadow;

    public TextWidget(@Nullable Component component, @Nullable FormattedCharSequence sequence, int x, int y, int color, boolean shadow) {
        super(x, y, 0, 9);
        this.component = component;
        this.sequence = sequence;
        this.color = color;
        this.shadow = shadow;
    }

    @Nullable
    public Component getComponent() {
        return component;
    }

    @Nullable
    public FormattedCharSequence getSequence() {
        return sequence;
    }

    public int getColor() {
        return color;
    }

    public boolean hasShadow() {
        return shadow;
    }
}
