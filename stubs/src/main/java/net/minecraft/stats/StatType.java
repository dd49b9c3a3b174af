// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.stats;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StatType<T> implements Iterable<Stat<T>> {
    private final String name;
    private final Map<T, Stat<T>> map = new LinkedHashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean contains(T value) {
        return map.containsKey(value);
    }

    public Stat<T> get(T value, StatFormatter formatter) {
        return map.computeIfAbsent(value, key -> new Stat<>(this, key, formatter));
    }

    public Stat<T> get(T value) {
        return get(value, StatFormatter.DEFAULT);
    }

    @Override
    public Iterator<Stat<T>> iterator() {
        return map.values().iterator();
    }
}
