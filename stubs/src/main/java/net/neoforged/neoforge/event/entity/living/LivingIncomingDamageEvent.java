// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingIncomingDamageEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final net.minecraft.world.damagesource.DamageSource source;
    private float amount;

    public net.minecraft.world.damagesource.DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
    /**
     * NeoForge wraps a DamageContainer here; this stub stores source and amount itself.
     */
    public LivingIncomingDamageEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }
}
