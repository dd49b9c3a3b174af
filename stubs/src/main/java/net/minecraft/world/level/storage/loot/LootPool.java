// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;

/** A loot pool: its entries, as datagen builds them. */
public class LootPool {
    private final List<LootPoolEntryContainer> entries;

    public LootPool(List<LootPoolEntryContainer> entries) {
        this.entries = entries;
    }

    public List<LootPoolEntryContainer> entries() {
        return entries;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(List.copyOf(entries));
        }
    }
}
