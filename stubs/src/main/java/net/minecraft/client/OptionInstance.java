// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client;

import java.util.function.Consumer;

// One option value.
public class OptionInstance<T> {
    private final String key;
    private T value;
    private final Consumer<T> onChange;

    public OptionInstance(String key, T initial) {
        this(key, initial, value -> {
        });
    }

    public OptionInstance(String key, T initial, Consumer<T> onChange) {
        this.key = key;
        this.value = initial;
        this.onChange = onChange;
    }

    public T get() {
        return this.value;
    }

    public void set(T value) {
        this.value = value;
        this.onChange.accept(value);
    }

    @Override
    public String toString() {
        return this.key;
    }
}
