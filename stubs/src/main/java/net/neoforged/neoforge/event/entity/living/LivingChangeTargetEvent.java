// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingChangeTargetEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final net.minecraft.world.entity.LivingEntity originalAboutToBeSetTarget;
    private net.minecraft.world.entity.LivingEntity newAboutToBeSetTarget;

    public net.minecraft.world.entity.LivingEntity getOriginalAboutToBeSetTarget() {
        return originalAboutToBeSetTarget;
    }

    public net.minecraft.world.entity.LivingEntity getNewAboutToBeSetTarget() {
        return newAboutToBeSetTarget;
    }

    public void setNewAboutToBeSetTarget(net.minecraft.world.entity.LivingEntity newAboutToBeSetTarget) {
        this.newAboutToBeSetTarget = newAboutToBeSetTarget;
    }
    public LivingChangeTargetEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.entity.LivingEntity originalTarget) {
        super(entity);
        this.originalAboutToBeSetTarget = originalTarget;
        this.newAboutToBeSetTarget = originalTarget;
    }
}
