// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.living;

public abstract class MobEffectEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
    private final net.minecraft.world.effect.MobEffectInstance effectInstance;

    public MobEffectEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.effect.MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    public net.minecraft.world.effect.MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    public static class Applicable extends MobEffectEvent {
        private Result result;

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }
        public Applicable(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.effect.MobEffectInstance effectInstance) {
            super(entity, effectInstance);
            this.result = Result.DEFAULT;
        }

        /** Whether the effect is applied: DEFAULT leaves it to the entity. */
        public boolean getApplicationResult() {
            return result == Result.APPLY || (result == Result.DEFAULT && getEntity().canBeAffected(getEffectInstance()));
        }

        public enum Result {
            APPLY,
            DEFAULT,
            DO_NOT_APPLY
        }
    }

    public static class Added extends MobEffectEvent {
        private final net.minecraft.world.entity.Entity effectSource;

        public Added(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.effect.MobEffectInstance effectInstance, net.minecraft.world.entity.Entity effectSource) {
            super(entity, effectInstance);
            this.effectSource = effectSource;
        }

        public net.minecraft.world.entity.Entity getEffectSource() {
            return effectSource;
        }
    }

    public static class Expired extends MobEffectEvent {

        public Expired(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.effect.MobEffectInstance effectInstance) {
            super(entity, effectInstance);
        }
    }
}
