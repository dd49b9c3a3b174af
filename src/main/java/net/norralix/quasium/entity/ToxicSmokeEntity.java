/*
 * A short-lived cloud entity that flies in a straight line and, on the server, emits particles and
 * damages each nearby living entity once. Damage and the freezing and burning flags are kept in
 * synched entity data, so clients receive them. The player-aware constructor sets the owner,
 * position, velocity, damage and freezing; burning is switched on separately through setBurning.
 * Lifetime, owner, damage and both flags are written to save data and read back, but the set of
 * already-hit entities is not saved.
 */
package net.norralix.quasium.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.compat.CreateDivingProtection;
import net.norralix.quasium.selection.SelectionConfig;

public class ToxicSmokeEntity extends Entity {
    /**
     * These three values are synched data rather than plain fields so they reach clients; their
     * defaults come from defineSynchedData.
     */
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.defineId(ToxicSmokeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> FREEZING = SynchedEntityData.defineId(ToxicSmokeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> BURNING = SynchedEntityData.defineId(ToxicSmokeEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Holds the UUIDs already struck. Set.add returns false for a repeat, so each entity is hit at
     * most once per cloud even though the area is scanned every tick.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    /**
     * Decremented once per tick after the damage pass. A value of 24 gives 24 damage passes, about
     * 1.2 seconds at 20 ticks per second.
     */
    private int lifetimeTicks = 24;
    private UUID ownerUUID;

    public ToxicSmokeEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    /**
     * The owner is kept only as a UUID and is looked up again each tick to exclude them from hits.
     */
    public ToxicSmokeEntity(Level level, Player owner, Vec3 start, Vec3 velocity, float damage, boolean freezing) {
        this(ModEntityTypes.TOXIC_SMOKE.get(), level);
        this.ownerUUID = owner.getUUID();
        this.setPos(start);
        this.setDeltaMovement(velocity);
        this.entityData.set(DAMAGE, damage);
        this.entityData.set(FREEZING, freezing);
    }

    /**
     * Burning switches particles to flames, skips CreateDivingProtection, uses fire damage instead
     * of drowning, and ignites targets.
     */
    public void setBurning(boolean burning) {
        this.entityData.set(BURNING, burning);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DAMAGE, 0.0F);
        builder.define(FREEZING, false);
        builder.define(BURNING, false);
    }

    @SuppressWarnings("null")
    @Override
    public void tick() {
        super.tick();
        Vec3 motion = this.getDeltaMovement();
        // Position is advanced by hand with no collision, drag or gravity, so the velocity never
        // changes. For example, (0.5, 0, 0) covers 12 blocks over the 24-tick lifetime.
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);

        if (this.level() instanceof ServerLevel serverLevel) {
            // For particles, freezing wins over burning, but both flags still apply their effects
            // to targets.
            boolean burning = this.entityData.get(BURNING);
            if (this.entityData.get(FREEZING)) {
                serverLevel.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(), this.getZ(), 3, 0.12, 0.12, 0.12, 0.01);
            } else if (burning) {
                serverLevel.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(), 3, 0.12, 0.12, 0.12, 0.01);
            } else {
                serverLevel.sendParticles(ParticleTypes.WITCH, this.getX(), this.getY(), this.getZ(), 3, 0.12, 0.12, 0.12, 0.01);
            }

            // If the owner is offline or in another level, this is null and nobody is excluded.
            Player owner = this.ownerUUID == null ? null : this.level().getPlayerByUUID(this.ownerUUID);
            // The hit area is the cloud's bounding box grown by 0.65 blocks on every side.
            for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(0.65D))) {
                // The owner test comes first, so the owner is never recorded in hitEntities.
                if (target != owner && this.hitEntities.add(target.getUUID())) {
                    // Without burning, CreateDivingProtection.absorbDamage may reduce the damage.
                    // Only a positive result hurts the target, but freezing is still applied at
                    // zero damage.
                    float damage = burning ? this.entityData.get(DAMAGE) : CreateDivingProtection.absorbDamage(target, this.entityData.get(DAMAGE));
                    if (damage > 0) {
                        target.hurt(burning ? this.level().damageSources().inFire() : this.level().damageSources().drown(), damage);
                    }
                    if (burning) {
                        target.igniteForSeconds(SelectionConfig.ASHEN_BREATH_FIRE_SECONDS.get());
                    }
                    if (this.entityData.get(FREEZING)) {
                        // Math.max keeps a longer freeze that the target already has; this only
                        // ensures at least 180 frozen ticks.
                        target.setTicksFrozen(Math.max(target.getTicksFrozen(), 180));
                    }
                }
            }
        }
        // The countdown runs on both client and server, so each side discards its own copy.
        this.lifetimeTicks--;
        if (this.lifetimeTicks <= 0) {
            this.discard();
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A tag without LifetimeTicks reads 0, so the cloud is discarded after its next tick.
        this.lifetimeTicks = tag.getInt("LifetimeTicks");
        if (tag.hasUUID("OwnerUUID")) {
            this.ownerUUID = tag.getUUID("OwnerUUID");
        }
        this.entityData.set(DAMAGE, tag.getFloat("Damage"));
        this.entityData.set(FREEZING, tag.getBoolean("Freezing"));
        this.entityData.set(BURNING, tag.getBoolean("Burning"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("LifetimeTicks", this.lifetimeTicks);
        if (this.ownerUUID != null) {
            tag.putUUID("OwnerUUID", this.ownerUUID);
        }
        tag.putFloat("Damage", this.entityData.get(DAMAGE));
        tag.putBoolean("Freezing", this.entityData.get(FREEZING));
        tag.putBoolean("Burning", this.entityData.get(BURNING));
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

}
