// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.loot;

public class LootTableProvider {
    public static class SubProviderEntry {
    }
}
