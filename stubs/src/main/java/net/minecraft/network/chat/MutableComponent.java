// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents, new ArrayList<>(), Style.EMPTY);
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return text.isEmpty() ? this : append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        setStyle(modifier.apply(getStyle()));
        return this;
    }

    public MutableComponent withStyle(Style style) {
        setStyle(style.applyTo(getStyle()));
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        setStyle(getStyle().applyFormats(formats));
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        setStyle(getStyle().applyFormat(format));
        return this;
    }

    public MutableComponent withColor(int color) {
        setStyle(getStyle().withColor(color));
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent other && contents.equals(other.contents) && style.equals(other.style)
                && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    /**
     * With both a style and siblings, this gives two bracket groups, "[style=…][siblings=…]".
     * Minecraft's gives one group, "[style=…, siblings=…]".
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(contents.toString());
        if (!style.isEmpty()) out.append("[style=").append(style).append(']');
        if (!siblings.isEmpty()) out.append("[siblings=").append(siblings).append(']');
        return out.toString();
    }
}
