// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    private static String argString(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String render() {
        Language language = Language.getInstance();
        String pattern = fallback != null ? language.getOrDefault(key, fallback) : language.has(key) ? language.getOrDefault(key) : null;
        // With no translation and no fallback, this stub returns the key plus the arguments in
        // brackets, while the game formats the key itself as the pattern.
        if (pattern == null) {
            if (args.length == 0) return key;
            StringBuilder out = new StringBuilder(key).append('[');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) out.append(", ");
                out.append(argString(args[i]));
            }
            return out.append(']').toString();
        }
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT_PATTERN.matcher(pattern);
        int next = 0;
        int end = 0;
        while (matcher.find(end)) {
            out.append(pattern, end, matcher.start());
            end = matcher.end();
            String type = matcher.group(2);
            if ("%".equals(type)) {
                out.append('%');
            } else if ("s".equals(type)) {
                String index = matcher.group(1);
                int at = index != null ? Integer.parseInt(index) - 1 : next++;
                if (at >= 0 && at < args.length) out.append(argString(args[at]));
            } else {
                out.append(matcher.group());
            }
            if (end >= pattern.length()) break;
        }
        if (end < pattern.length()) out.append(pattern.substring(end));
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * key.hashCode() + Objects.hashCode(fallback)) + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
