// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event;

public class LootTableLoadEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    private final net.minecraft.core.HolderLookup.Provider registries;
    private final net.minecraft.resources.ResourceLocation name;
    private net.minecraft.world.level.storage.loot.LootTable table;

    public LootTableLoadEvent(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.resources.ResourceLocation name, net.minecraft.world.level.storage.loot.LootTable table) {
        this.registries = registries;
        this.name = name;
        this.table = table;
    }

    public net.minecraft.core.HolderLookup.Provider getRegistries() {
        return registries;
    }

    public net.minecraft.resources.ResourceLocation getName() {
        return name;
    }

    public net.minecraft.world.level.storage.loot.LootTable getTable() {
        return table;
    }

    public void setTable(net.minecraft.world.level.storage.loot.LootTable table) {
        this.table = table;
    }
}
