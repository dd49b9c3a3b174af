// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common;

public class Tags {
    public static class Biomes {
    }
    public static class EntityTypes {
    }
    public static class Items {
    }
}
