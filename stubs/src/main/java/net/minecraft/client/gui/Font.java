// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

// Text measuring with a plain fixed measure: every character is CHAR_WIDTH wide, lines are 9 high.
public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    // The text of the lines this font cut, so they can be measured again.
    private static final Map<FormattedCharSequence, String> LINES = Collections.synchronizedMap(new WeakHashMap<>());

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return this.width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return this.width(plain(text));
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    // Word-wraps the text into lines no wider than maxWidth (a longer word is cut).
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : this.wrap(text.getString(), maxWidth)) {
            FormattedCharSequence sequence = Component.literal(line).withStyle(text.getStyle()).getVisualOrderText();
            LINES.put(sequence, line);
            lines.add(sequence);
        }
        return lines;
    }

    public int wordWrapHeight(Component text, int maxWidth) {
        return this.lineHeight * this.wrap(text.getString(), maxWidth).size();
    }

    List<String> wrap(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (!line.isEmpty()) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                if (line.isEmpty()) {
                    line.append(word);
                } else if (line.length() + 1 + word.length() <= perLine) {
                    line.append(' ').append(word);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    // The characters of a line: those this font cut itself, or what the sequence reports.
    static String plain(FormattedCharSequence text) {
        if (text == null) return "";
        String known = LINES.get(text);
        if (known != null) return known;
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
