// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    private float radius = 3.0F;
    private int duration = 600;
    private int waitTime = 20;
    private float radiusPerTick;
    private float radiusOnUse;
    private LivingEntity owner;
    private final java.util.List<net.minecraft.world.effect.MobEffectInstance> effects = new java.util.ArrayList<>();
    private final java.util.Map<Entity, Integer> victims = new java.util.HashMap<>();
    private static final int REAPPLICATION_DELAY = 20;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public float getRadius() {
        return this.radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setRadiusPerTick(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public void setRadiusOnUse(float radiusOnUse) {
        this.radiusOnUse = radiusOnUse;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return this.owner;
    }

    public void addEffect(net.minecraft.world.effect.MobEffectInstance effect) {
        this.effects.add(effect);
    }

    public java.util.List<net.minecraft.world.effect.MobEffectInstance> getEffects() {
        return java.util.Collections.unmodifiableList(this.effects);
    }

    public void setParticle(net.minecraft.core.particles.ParticleOptions particle) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (this.tickCount >= this.waitTime + this.duration) {
            discard();
            return;
        }
        // This stub grows or shrinks the radius from the first tick, while the game changes it
        // only once the wait time is over.
        if (this.radiusPerTick != 0.0F) {
            this.radius += this.radiusPerTick;
            if (this.radius < 0.5F) {
                discard();
                return;
            }
        }
        if (this.tickCount % 5 != 0 || this.tickCount < this.waitTime || this.effects.isEmpty()) return;
        this.victims.entrySet().removeIf(entry -> this.tickCount >= entry.getValue());
        net.minecraft.world.phys.AABB area = getBoundingBox().inflate(this.radius, 0.0, this.radius);
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, area,
                living -> living.isAffectedByPotions() && !this.victims.containsKey(living))) {
            double dx = living.getX() - getX();
            double dz = living.getZ() - getZ();
            if (dx * dx + dz * dz > this.radius * this.radius) continue;
            this.victims.put(living, this.tickCount + REAPPLICATION_DELAY);
            for (net.minecraft.world.effect.MobEffectInstance effect : this.effects) {
                // Every effect goes through addEffect with the owner, or else the cloud, as
                // source; the game applies instantaneous effects at once and passes the cloud.
                living.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect), this.owner != null ? this.owner : this);
            }
            if (this.radiusOnUse != 0.0F) {
                this.radius += this.radiusOnUse;
                if (this.radius < 0.5F) {
                    discard();
                    return;
                }
            }
        }
    }
}
