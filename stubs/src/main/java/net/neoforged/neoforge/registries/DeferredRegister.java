// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
    public static class Blocks {
    }
    public static class DataComponents {
    }
    public static class Items {
    }
}
