// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.village;

public class VillagerTradesEvent extends net.neoforged.bus.api.Event {
    private final it.unimi.dsi.fastutil.ints.Int2ObjectMap<java.util.List<net.minecraft.world.entity.npc.VillagerTrades.ItemListing>> trades;
    private final net.minecraft.world.entity.npc.VillagerProfession type;

    public VillagerTradesEvent(it.unimi.dsi.fastutil.ints.Int2ObjectMap<java.util.List<net.minecraft.world.entity.npc.VillagerTrades.ItemListing>> trades, net.minecraft.world.entity.npc.VillagerProfession type) {
        this.trades = trades;
        this.type = type;
    }

    public it.unimi.dsi.fastutil.ints.Int2ObjectMap<java.util.List<net.minecraft.world.entity.npc.VillagerTrades.ItemListing>> getTrades() {
        return trades;
    }

    public net.minecraft.world.entity.npc.VillagerProfession getType() {
        return type;
    }
}
