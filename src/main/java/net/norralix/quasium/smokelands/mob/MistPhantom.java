/*
 * Defines a phantom variant whose health and bite come from the Smokelands config. Health is
 * applied both when it spawns and when it loads. Its melee hit replaces vanilla damage with a
 * fixed configured amount and adds nausea.
 */
package net.norralix.quasium.smokelands.mob;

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
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.norralix.quasium.smokelands.SmokelandsConfig;

import org.jetbrains.annotations.Nullable;

/**
 * A phantom of the smoke sea: its bite deals the configured damage and brings nausea.
 */
public class MistPhantom extends Phantom {

    public MistPhantom(EntityType<? extends MistPhantom> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 16 is only the registered base, since finalizeSpawn and readAdditionalSaveData apply the
        // configured health.
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 16);
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        groupData = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        // Runs after the vanilla spawn setup, so the configured health is what the new phantom
        // keeps.
        SmokelandsEntities.setHealth(this, SmokelandsConfig.MIST_PHANTOM_HEALTH.get());
        return groupData;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Sets only the base max health, while current health comes from the tag through the
        // superclass.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(SmokelandsConfig.MIST_PHANTOM_HEALTH.get());
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Deals the configured damage as a mob attack instead of using the attack damage
        // attribute. A hit that the target does not take ends the attack with no effect.
        if (!target.hurt(damageSources().mobAttack(this), SmokelandsConfig.MIST_PHANTOM_DAMAGE.get())) {
            return false;
        }
        setLastHurtMob(target);
        int seconds = SmokelandsConfig.MIST_PHANTOM_NAUSEA_SECONDS.get();
        if (seconds > 0 && target instanceof LivingEntity living) {
            // Nausea lasts seconds * 20 ticks at level I, so a config of 5 gives 100 ticks. Zero
            // or less skips it, and non-living targets get none.
            living.addEffect(new MobEffectInstance(MobEffects.CONFUSION, seconds * 20, 0), this);
        }
        return true;
    }
}
