// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/** Fired when damage is applied: Pre may change the amount, Post reports it. */
public abstract class LivingDamageEvent extends LivingEvent {
    protected final DamageContainer container;

    protected LivingDamageEvent(LivingEntity entity, DamageContainer container) {
        super(entity);
        this.container = container;
    }

    public DamageContainer getContainer() {
        return container;
    }

    public DamageSource getSource() {
        return container.getSource();
    }

    public static class Pre extends LivingDamageEvent {
        public Pre(LivingEntity entity, DamageContainer container) {
            super(entity, container);
        }

        public Pre(LivingEntity entity, DamageSource source, float damage) {
            this(entity, new DamageContainer(source, damage));
        }

        public float getOriginalDamage() {
            return container.getOriginalDamage();
        }

        public float getNewDamage() {
            return container.getNewDamage();
        }

        public void setNewDamage(float newDamage) {
            container.setNewDamage(newDamage);
        }
    }

    public static class Post extends LivingDamageEvent {
        private final float originalDamage;
        private final float newDamage;

        /**
         * Copies only original and new damage; NeoForge's Post also snapshots blocked, shield,
         * absorbed and reduction amounts, which this stub lacks.
         */
        public Post(LivingEntity entity, DamageContainer container) {
            super(entity, container);
            this.originalDamage = container.getOriginalDamage();
            this.newDamage = container.getNewDamage();
        }

        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) {
            this(entity, container(source, originalDamage, newDamage));
        }

        private static DamageContainer container(DamageSource source, float originalDamage, float newDamage) {
            DamageContainer container = new DamageContainer(source, originalDamage);
            container.setNewDamage(newDamage);
            return container;
        }

        public float getOriginalDamage() {
            return originalDamage;
        }

        public float getNewDamage() {
            return newDamage;
        }
    }
}
