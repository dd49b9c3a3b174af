// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.stats;

public interface StatFormatter {
    StatFormatter DEFAULT = value -> String.valueOf(value);
    StatFormatter DIVIDE_BY_TEN = value -> String.valueOf(value * 0.1);
    StatFormatter DISTANCE = value -> (value / 100.0) + " m";
    StatFormatter TIME = value -> (value / 20.0) + " s";

    String format(int value);
}
