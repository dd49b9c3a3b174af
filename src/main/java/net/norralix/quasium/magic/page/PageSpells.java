package net.norralix.quasium.magic.page;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Compiled saved pages, keyed by their id under the {@code page/} path prefix.
 */
public final class PageSpells {

    /**
     * Page ids live only in the quasium namespace, e.g. quasium:page/...
     */
    public static final String PREFIX = "page/";

    // LRU by access keeps the cache bounded.
    private static final int MAX_ENTRIES = 4096;
    /**
     * Access order (third argument true) makes get reorder entries, so reads mutate the map too;
     * the least recently used entry is evicted once there are more than 4096.
     */
    private static final Map<ResourceLocation, CompiledPage> COMPILED =
            new LinkedHashMap<>(256, 0.75f, true) {
                @Override protected boolean removeEldestEntry(Map.Entry<ResourceLocation, CompiledPage> eldest) {
                    return size() > MAX_ENTRIES;
                }
            };

    private PageSpells() {}

    public static boolean isPage(@Nullable ResourceLocation id) {
        return id != null && "quasium".equals(id.getNamespace()) && id.getPath().startsWith(PREFIX);
    }

    /** The compiled definition a saved-page id stands for, or null if it isn't a page id or
     *  nothing is compiled for it. */
    @Nullable public static synchronized CompiledPage get(@Nullable ResourceLocation id) {
        return isPage(id) ? COMPILED.get(id) : null;
    }

    static synchronized void put(CompiledPage compiled) {
        COMPILED.put(compiled.id(), compiled);
    }

    static synchronized void clear() {
        COMPILED.clear();
    }
}
