// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.player;

public class ItemTooltipEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    private final net.minecraft.world.item.TooltipFlag flags;
    private final net.minecraft.world.item.ItemStack itemStack;
    private final java.util.List<net.minecraft.network.chat.Component> toolTip;
    private final net.minecraft.world.item.Item.TooltipContext context;

    public net.minecraft.world.item.TooltipFlag getFlags() {
        return flags;
    }

    public net.minecraft.world.item.ItemStack getItemStack() {
        return itemStack;
    }

    public java.util.List<net.minecraft.network.chat.Component> getToolTip() {
        return toolTip;
    }

    public net.minecraft.world.item.Item.TooltipContext getContext() {
        return context;
    }
    public ItemTooltipEvent(net.minecraft.world.item.ItemStack itemStack, net.minecraft.world.entity.player.Player player, java.util.List<net.minecraft.network.chat.Component> list, net.minecraft.world.item.TooltipFlag flags, net.minecraft.world.item.Item.TooltipContext context) {
        super(player);
        this.itemStack = itemStack;
        this.toolTip = list;
        this.flags = flags;
        this.context = context;
    }

    /** The player whose tooltip this is; null while the game loads its search trees. */
    @Override
    public net.minecraft.world.entity.player.Player getEntity() {
        return super.getEntity();
    }
}
