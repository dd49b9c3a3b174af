/*
 * Hostile melee mob that reads its health, damage, blindness length and essence drop from
 * EcologyConfig. Registration uses the config defaults, and each new entity then overwrites its
 * base values with the current settings. A landed hit can blind the target. Death credited to a
 * server player fires the garevshchik_kill advancement trigger, and death loot adds an ember
 * essence bottle.
 */
package net.norralix.quasium.ecology;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;

/**
 * The Cinderman: a smog monster whose hits blind; it drops ember essence.
 */
public class GarevshchikEntity extends Monster {

	public GarevshchikEntity(EntityType<? extends GarevshchikEntity> type, Level level) {
		super(type, level);
		// These overwrite the registered defaults from createAttributes with the config values in
		// force when this entity is built.
		this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(EcologyConfig.GAREVSHCHIK_HEALTH.getAsInt());
		this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(EcologyConfig.GAREVSHCHIK_DAMAGE.getAsInt());
		// Health was set from the old maximum before the base value changed, so it is raised to
		// the new maximum. Otherwise a mob with a larger configured health would spawn wounded.
		this.setHealth(this.getMaxHealth());
	}

	/**
	 * Registers the config defaults, not the live values. The constructor applies the live values
	 * per entity.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, EcologyConfig.GAREVSHCHIK_HEALTH.getDefault())
				.add(Attributes.ATTACK_DAMAGE, EcologyConfig.GAREVSHCHIK_DAMAGE.getDefault())
				.add(Attributes.MOVEMENT_SPEED, 0.25)
				.add(Attributes.FOLLOW_RANGE, 24.0);
	}

	@Override
	protected void registerGoals() {
		// Lower numbers win. Floating in water at 0 outranks the melee chase at 2, which outranks
		// wandering at 5. Both look goals share priority 6.
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
		this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
		this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
		this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
		// Retaliation against whoever hurt it takes precedence over seeking the nearest player.
		// The true flag means that player must be visible.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		// Blindness is applied only when the hit actually lands, so a blocked or failed attack
		// adds no effect.
		if (!super.doHurtTarget(target)) return false;
		int seconds = EcologyConfig.GAREVSHCHIK_BLINDNESS_SECONDS.getAsInt();
		// A configured value of 0 or less turns the blindness off. Each second is 20 ticks, so 3
		// seconds gives 60 ticks at amplifier 0, which is level I.
		if (seconds > 0 && target instanceof LivingEntity living) {
			living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, seconds * 20, 0), this);
		}
		return true;
	}

	@Override
	public void die(DamageSource source) {
		// The advancement fires only after vanilla death handling, and only if the credited entity
		// is a ServerPlayer. Deaths from mobs or the environment fire nothing.
		super.die(source);
		if (source.getEntity() instanceof ServerPlayer player) {
			SmokecraftTrigger.fire(player, "garevshchik_kill");
		}
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		// The essence bottle is added on top of the normal loot, not in place of it. A configured
		// amount of 0 or less drops no bottle.
		super.dropCustomDeathLoot(level, source, recentlyHit);
		int ml = EcologyConfig.GAREVSHCHIK_EMBER_ML.getAsInt();
		if (ml > 0) {
			this.spawnAtLocation(EssenceBottleItem.of(NoteType.EMBER.id(), ml));
		}
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		// Hurt and death sounds reuse the vanilla blaze sounds.
		return SoundEvents.BLAZE_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.BLAZE_DEATH;
	}
}
