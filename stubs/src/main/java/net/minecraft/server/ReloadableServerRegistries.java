// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    /** The loot tables the server knows, by key; an unknown key gives the empty table. */
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }

        public void putLootTable(ResourceKey<LootTable> key, LootTable table) {
            table.setLootTableId(key.location());
            lootTables.put(key, table);
        }

        public Map<ResourceKey<LootTable>, LootTable> lootTables() {
            return lootTables;
        }
    }
}
