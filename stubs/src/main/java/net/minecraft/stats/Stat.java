// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.stats;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;
    private final StatFormatter formatter;

    Stat(StatType<T> type, T value, StatFormatter formatter) {
        this.type = type;
        this.value = value;
        this.formatter = formatter;
    }

    public StatType<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public String format(int number) {
        return formatter.format(number);
    }

    @Override
    public String toString() {
        return type.getName() + ":" + value;
    }
}
