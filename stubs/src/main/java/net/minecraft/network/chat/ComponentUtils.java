// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.chat;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

public class ComponentUtils {
    public static final String DEFAULT_SEPARATOR_TEXT = ", ";
    public static final Component DEFAULT_SEPARATOR = Component.literal(DEFAULT_SEPARATOR_TEXT).withStyle(net.minecraft.ChatFormatting.GRAY);
    public static final Component DEFAULT_NO_STYLE_SEPARATOR = Component.literal(DEFAULT_SEPARATOR_TEXT);

    public static MutableComponent mergeStyles(MutableComponent component, Style style) {
        if (style.isEmpty()) return component;
        Style own = component.getStyle();
        if (own.isEmpty()) return component.setStyle(style);
        return own.equals(style) ? component : component.setStyle(own.applyTo(style));
    }

    public static <T> Component formatList(Collection<? extends T> elements, Function<T, Component> formatter) {
        return formatList(elements, DEFAULT_SEPARATOR, formatter);
    }

    public static <T> MutableComponent formatList(Collection<? extends T> elements, Component separator, Function<T, Component> formatter) {
        if (elements.isEmpty()) return Component.empty();
        if (elements.size() == 1) return formatter.apply(elements.iterator().next()).copy();
        MutableComponent out = Component.empty();
        boolean first = true;
        for (T element : elements) {
            if (!first) out.append(separator);
            out.append(formatter.apply(element));
            first = false;
        }
        return out;
    }

    public static Component formatList(Collection<? extends Component> elements, Component separator) {
        return formatList(elements, separator, Function.identity());
    }

    public static Component formatList(Collection<String> elements) {
        return formatList(elements, Component::literal);
    }

    public static MutableComponent wrapInSquareBrackets(Component component) {
        return Component.translatable("chat.square_brackets", component);
    }

    public static Component fromMessage(com.mojang.brigadier.Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }
}
