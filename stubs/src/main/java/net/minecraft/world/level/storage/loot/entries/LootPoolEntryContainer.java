// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.entries;

public class LootPoolEntryContainer {
    public static class Builder<T> {
        public LootPoolEntryContainer build() {
            return new LootPoolEntryContainer();
        }
    }
}
