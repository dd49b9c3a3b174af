// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

// Translates through the same language table as translatable components.
public class I18n {
    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    public static boolean exists(String key) {
        return !Component.translatable(key).getString().equals(key);
    }
}
