// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.player;

public class ItemFishedEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> drops;
    private int rodDamage;
    private final net.minecraft.world.entity.projectile.FishingHook hook;

    public net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> getDrops() {
        return drops;
    }

    public int getRodDamage() {
        return rodDamage;
    }

    public void setRodDamage(int rodDamage) {
        this.rodDamage = rodDamage;
    }

    public net.minecraft.world.entity.projectile.FishingHook getHookEntity() {
        return hook;
    }
    public ItemFishedEvent(java.util.List<net.minecraft.world.item.ItemStack> stacks, int rodDamage, net.minecraft.world.entity.projectile.FishingHook hook) {
        super(hook.getPlayerOwner());
        this.drops = net.minecraft.core.NonNullList.create();
        this.drops.addAll(stacks);
        this.rodDamage = rodDamage;
        this.hook = hook;
    }
}
