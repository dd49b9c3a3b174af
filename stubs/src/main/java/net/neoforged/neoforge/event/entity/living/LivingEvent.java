// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.living;

public abstract class LivingEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
    public LivingEvent(net.minecraft.world.entity.LivingEntity entity) {
        super(entity);
    }

    @Override
    public net.minecraft.world.entity.LivingEntity getEntity() {
        return (net.minecraft.world.entity.LivingEntity) super.getEntity();
    }

    public static class LivingVisibilityEvent extends LivingEvent {
        private double visibilityModifier;
        private final net.minecraft.world.entity.Entity lookingEntity;

        public LivingVisibilityEvent(net.minecraft.world.entity.LivingEntity entity, double visibilityModifier, net.minecraft.world.entity.Entity lookingEntity) {
            super(entity);
            this.visibilityModifier = visibilityModifier;
            this.lookingEntity = lookingEntity;
        }

        public double getVisibilityModifier() {
            return visibilityModifier;
        }

        public void setVisibilityModifier(double visibilityModifier) {
            this.visibilityModifier = visibilityModifier;
        }

        public net.minecraft.world.entity.Entity getLookingEntity() {
            return lookingEntity;
        }
        public void modifyVisibility(double mod) {
            visibilityModifier *= mod;
        }
    }

    public static class LivingJumpEvent extends LivingEvent {

        public LivingJumpEvent(net.minecraft.world.entity.LivingEntity entity) {
            super(entity);
        }
    }
}
