// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.village;

public class WandererTradesEvent extends net.neoforged.bus.api.Event {
    private final java.util.List<net.minecraft.world.entity.npc.VillagerTrades.ItemListing> genericTrades;
    private final java.util.List<net.minecraft.world.entity.npc.VillagerTrades.ItemListing> rareTrades;

    public WandererTradesEvent(java.util.List<net.minecraft.world.entity.npc.VillagerTrades.ItemListing> genericTrades, java.util.List<net.minecraft.world.entity.npc.VillagerTrades.ItemListing> rareTrades) {
        this.genericTrades = genericTrades;
        this.rareTrades = rareTrades;
    }

    public java.util.List<net.minecraft.world.entity.npc.VillagerTrades.ItemListing> getGenericTrades() {
        return genericTrades;
    }

    public java.util.List<net.minecraft.world.entity.npc.VillagerTrades.ItemListing> getRareTrades() {
        return rareTrades;
    }
}
