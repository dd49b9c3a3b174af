// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.gson.JsonElement;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootJsonReader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    /**
     * The loot tables the server knows, by key; an unknown key (vanilla's tables are not in the stand-in) is loaded
     * when first asked for as an empty table that keeps the key's id, so LootTableLoadEvent listeners and the global
     * loot modifiers still see it.
     */
    public static class Holder {
        private final MinecraftServer server;
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();
        private final List<IGlobalLootModifier> lootModifiers = new ArrayList<>();

        public Holder(MinecraftServer server) {
            this.server = server;
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = lootTables.get(key);
            return table != null ? table : load(server.registryAccess(), key.location(), LootTable.lootTable().build());
        }

        public void putLootTable(ResourceKey<LootTable> key, LootTable table) {
            table.setLootTableId(key.location());
            lootTables.put(key, table);
        }

        /** Reads a loot table from its JSON (data/<ns>/loot_table/<path>.json) and loads it. */
        public LootTable loadLootTable(HolderLookup.Provider registries, ResourceLocation id, JsonElement json) {
            return load(registries, id, LootJsonReader.readTable(json));
        }

        /**
         * Keeps the table after LootTableLoadEvent listeners saw it (they may add pools, replace it, or cancel it,
         * which leaves the empty table).
         */
        private LootTable load(HolderLookup.Provider registries, ResourceLocation id, LootTable table) {
            table.setLootTableId(id);
            LootTableLoadEvent event = new LootTableLoadEvent(registries, id, table);
            NeoForge.EVENT_BUS.post(event);
            LootTable loaded = event.isCanceled() ? LootTable.EMPTY : event.getTable();
            loaded.setLootTableId(id);
            lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, id), loaded);
            return loaded;
        }

        /** Adds a global loot modifier (data/<ns>/loot_modifiers); every table rolled on this server passes through them, in order. */
        public void addLootModifier(IGlobalLootModifier modifier) {
            lootModifiers.add(modifier);
        }

        public List<IGlobalLootModifier> getLootModifiers() {
            return lootModifiers;
        }

        public Map<ResourceKey<LootTable>, LootTable> lootTables() {
            return lootTables;
        }
    }
}
