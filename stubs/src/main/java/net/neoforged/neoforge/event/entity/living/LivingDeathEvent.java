// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final net.minecraft.world.damagesource.DamageSource source;

    public LivingDeathEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source) {
        super(entity);
        this.source = source;
    }

    public net.minecraft.world.damagesource.DamageSource getSource() {
        return source;
    }
}
