// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.util;

public class StringUtil {
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    public static String truncateStringIfNecessary(String text, int maxLength, boolean ellipsis) {
        if (text.length() <= maxLength) return text;
        return ellipsis && maxLength > 3 ? text.substring(0, maxLength - 3) + "..." : text.substring(0, maxLength);
    }

    public static String stripColor(String text) {
        return text.replaceAll("(?i)\u00A7[0-9A-FK-OR]", "");
    }

    public static boolean isValidPlayerName(String name) {
        if (name.length() > 16) return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c <= ' ' || c >= 127) return false;
        }
        return true;
    }

    public static boolean isAllowedChatCharacter(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }

    public static String filterText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChatCharacter(c)) out.append(c);
        }
        return out.toString();
    }
}
