// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

/** A loot table: its pools, as datagen builds them. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<LootPool> pools;

    public LootTable(List<LootPool> pools) {
        this.pools = pools;
    }

    public List<LootPool> pools() {
        return pools;
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() {
            return new LootTable(List.copyOf(pools));
        }
    }
}
