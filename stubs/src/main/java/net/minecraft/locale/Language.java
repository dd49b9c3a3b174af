// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
    public static final String DEFAULT = "en_us";
    /**
     * Starts empty, so lookups return the key, whereas Minecraft starts from its bundled en_us
     * table.
     */
    private static volatile Language instance = new Language(Map.of());
    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) {
        this.entries = new HashMap<>(entries);
    }

    public static Language of(Map<String, String> entries) {
        return new Language(entries);
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String defaultValue) {
        return entries.getOrDefault(key, defaultValue);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    public boolean isDefaultRightToLeft() {
        return false;
    }
}
