// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.player;

public class AttackEntityEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final net.minecraft.world.entity.Entity target;

    public AttackEntityEvent(net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.Entity target) {
        super(player);
        this.target = target;
    }

    public net.minecraft.world.entity.Entity getTarget() {
        return target;
    }
}
