// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data, by name. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // Unlike the game, which first reads the named file through the factory's deserializer,
        // this only checks the in-memory map, so the deserializer never runs.
        T found = (T) cache.get(name);
        if (found == null) {
            found = factory.constructor().get();
            cache.put(name, found);
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        return (T) cache.get(name);
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    public Map<String, SavedData> all() {
        return cache;
    }
}
