// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            // Sends chars, not code points like the public class, so a surrogate pair arrives as
            // two calls.
            for (int i = 0; i < text.length(); i++) {
                if (!sink.accept(i, style, text.charAt(i))) return false;
            }
            return true;
        };
    }

    static FormattedCharSequence composite(java.util.List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence part : parts) {
                if (!part.accept(sink)) return false;
            }
            return true;
        };
    }

    static FormattedCharSequence composite(FormattedCharSequence... parts) {
        return composite(java.util.List.of(parts));
    }
}
