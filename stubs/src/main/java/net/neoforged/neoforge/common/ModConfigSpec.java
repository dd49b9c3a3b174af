// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    public static class BooleanValue {
    }
    public static class Builder {
    }
    public static class ConfigValue<T> {
    }
    public static class DoubleValue {
    }
    public static class IntValue {
    }
}
