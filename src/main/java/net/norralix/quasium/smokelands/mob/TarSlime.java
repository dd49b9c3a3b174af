/*
 * Slime subclass with fixed size, configured health and a slowing hit. finalizeSpawn forces size
 * 2, then overwrites max and current health from the config. readAdditionalSaveData reapplies the
 * configured max health on load. dealDamage adds slowness only when the target's health dropped.
 * remove shrinks a dying slime to size 1 before the vanilla removal, which splits only slimes
 * larger than 1.
 */
package net.norralix.quasium.smokelands.mob;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.norralix.quasium.smokelands.SmokelandsConfig;

import org.jetbrains.annotations.Nullable;

/**
 * The Smokelands' slime: always spawns at one size, does not split when it
 * dies, and slows whatever it hurts.
 */
public class TarSlime extends Slime {

    /**
     * Vanilla slime size, in which size 2 is the medium slime.
     */
    private static final int SIZE = 2;

    public TarSlime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 18);
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        // setSize with true sets max health from size and heals. The config health must therefore
        // be applied after it, or it would be overwritten.
        groupData = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        setSize(SIZE, true);
        SmokelandsEntities.setHealth(this, SmokelandsConfig.TAR_SLIME_HEALTH.get());
        return groupData;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Max health comes from the config rather than the stored value, so
        // rebalancing applies to slimes that already exist.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(SmokelandsConfig.TAR_SLIME_HEALTH.get());
    }

    @Override
    protected void dealDamage(LivingEntity target) {
        float before = target.getHealth();
        // The health is compared before and after the vanilla hit, so a blocked or absorbed hit
        // leaves the target unslowed.
        super.dealDamage(target);
        // Only a hit that actually hurts slows the target.
        if (target.getHealth() >= before) {
            return;
        }
        // Seconds become ticks and the 1-based config level becomes a 0-based amplifier: 3 seconds
        // at level 2 is 60 ticks with amplifier 1.
        target.addEffect(new MobEffectInstance(
                MobEffects.MOVEMENT_SLOWDOWN,
                SmokelandsConfig.TAR_SLIME_SLOWNESS_SECONDS.get() * 20,
                SmokelandsConfig.TAR_SLIME_SLOWNESS_LEVEL.get() - 1),
                this);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // At size 1 the vanilla removal spawns no smaller slimes.
        if (isDeadOrDying()) {
            setSize(1, false);
        }
        super.remove(reason);
    }

    @Override
    protected ParticleOptions getParticleType() {
        // Used for the slime's movement particles in place of the vanilla ones.
        return ParticleTypes.SQUID_INK;
    }
}
