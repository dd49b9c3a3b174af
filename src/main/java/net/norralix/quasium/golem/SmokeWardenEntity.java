package net.norralix.quasium.golem;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * The smoke warden: a stationary turret golem that burns coal or charcoal to
 * fire smoke shots at hostile mobs, and at players it holds a grudge against.
 * Ownership and the friend and grudge lists are kept in {@link WardenFriends}.
 */
public class SmokeWardenEntity extends AbstractGolem {

	static final int SMOKE_COLOR = 0x8FA488;

	/** How often, in ticks, the warden re-picks its target. */
	private static final int AIM_TICKS = 10;

	/** One in this many ticks, a warden without fuel puffs a little smoke out of its head. */
	private static final int SAD_PUFF_CHANCE = 120;

	/** Shot velocity; also used to lead moving targets. */
	private static final float SHOT_SPEED = 1.4f;

	/** Distance from the eye, along the aim, at which a shot spawns. */
	private static final double MUZZLE_REACH = 0.5;

	private final WardenFriends friends = new WardenFriends();
	private int coal;
	private int charcoal;

	/** Shots left from the fuel item currently burning. */
	private int shotsLeft;

	/** Ticks until the next allowed shot. */
	private int cooldown;

	public SmokeWardenEntity(EntityType<? extends SmokeWardenEntity> type, Level level) {
		super(type, level);
		// The constructor applies the configured max health and then fills health to it.
		this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(Config.WARDEN_MAX_HEALTH.getAsInt());
		this.setHealth(this.getMaxHealth());
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MOVEMENT_SPEED, 0.0D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
				.add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE, 1.0D);
	}

	/**
	 * Takes {@code player} as this warden's owner and turns the warden to
	 * face them. Does nothing for a null player.
	 */
	public void claim(@Nullable Player player) {
		if (player == null) return;
		this.friends.claim(player);
		// Opposite of the player's yaw, so the warden faces them.
		float facing = player.getYRot() + 180.0f;
		this.setYRot(facing);
		this.yBodyRot = facing;
		this.yHeadRot = facing;
	}

	public int fuel() {
		return this.coal + this.charcoal;
	}

	public boolean isFriend(UUID uuid) {
		return this.friends.isFriend(uuid);
	}

	/** {@code attacker} harmed {@code victim}: if the victim is a friend, the attacker earns a grudge. */
	void standUpFor(Player victim, Player attacker) {
		if (this.friends.isFriend(victim.getUUID())) {
			this.friends.holdGrudge(attacker.getUUID());
		}
	}

	@Override
	protected void registerGoals() {
		// Never moves; it only looks around.
		this.goalSelector.addGoal(1, new RandomLookAroundGoal(this));
	}

	@Override
	protected BodyRotationControl createBodyControl() {
		// A turret: the body never turns on its own.
		return new BodyRotationControl(this) { @Override public void clientTick() {} };
	}

	@Override
	protected void customServerAiStep() {
		if (this.cooldown > 0) this.cooldown--;
		// Shots left from an item already burning still fire after the stock reaches 0. The warden
		// only idles once both are spent.
		if (this.fuel() == 0 && this.shotsLeft == 0) {
			if (this.getTarget() != null) this.setTarget(null);
			if (this.random.nextInt(SAD_PUFF_CHANCE) == 0) {
				this.puff(ParticleTypes.SMOKE, this.position().add(0, this.getBbHeight(), 0), 3);
			}
			return;
		}
		LivingEntity target = this.getTarget();
		// Re-aims every AIM_TICKS, or at once when the current target leaves range or sight or
		// stops being an enemy.
		if (this.tickCount % AIM_TICKS == 0 || (target != null && !this.inSight(target))) {
			LivingEntity chosen = this.chooseTarget();
			if (chosen != target) this.setTarget(chosen);
			target = this.getTarget();
		}
		if (target == null) return;
		this.getLookControl().setLookAt(target, 30.0f, 30.0f);
		// cooldown drops by one at the top of each tick. A shot that sets it to N is followed by
		// the next shot N ticks later.
		if (this.cooldown == 0) this.shoot(target);
	}

	private void shoot(LivingEntity target) {
		// Burn a new fuel item, charcoal first, once the last one is spent.
		if (this.shotsLeft == 0) {
			// Only reached with fuel() > 0, which the early return in customServerAiStep ensures,
			// so coal never goes below 0.
			if (this.charcoal > 0) this.charcoal--;
			else this.coal--;
			this.shotsLeft = Config.WARDEN_SHOTS_PER_COAL.getAsInt();
		}
		this.shotsLeft--;
		this.cooldown = Config.WARDEN_FIRE_TICKS.getAsInt();
		Vec3 eye = this.getEyePosition();
		// Lead the target by its horizontal movement over the shot's travel time.
		Vec3 lead = target.getDeltaMovement().multiply(1, 0, 1).scale(eye.distanceTo(target.position()) / SHOT_SPEED);
		Vec3 toward = target.getEyePosition().add(lead).subtract(eye).normalize();
		Vec3 muzzle = eye.add(toward.scale(MUZZLE_REACH));
		WardenShotEntity shot = new WardenShotEntity(this, muzzle);
		// Zero inaccuracy, so the shot leaves exactly along the aim.
		shot.shoot(toward.x, toward.y, toward.z, SHOT_SPEED, 0.0f);
		this.level().addFreshEntity(shot);
		this.level().playSound(null, muzzle.x, muzzle.y, muzzle.z, ModSoundEvents.WARDEN_SHOT.get(), SoundSource.NEUTRAL, 1.0f, 0.9f + this.random.nextFloat() * 0.2f);
		this.puff(ModParticles.noteSmoke(SMOKE_COLOR), muzzle, 4);
	}

	/** Where a shot lands — see {@link WardenShotEntity}. */
	void strike(WardenShotEntity shot, LivingEntity target) {
		// Read before the damage, so the kill trigger fires only when this shot is what kills the
		// target.
		boolean lethal = target.isAlive();
		// If the hit does not go through (for example, the target is immune), no effects are
		// applied and no trigger fires.
		if (!target.hurt(this.damageSources().source(CastContext.SMOKE_MAGIC, shot, this), Config.WARDEN_DAMAGE.getAsInt())) return;
		this.afflict(target, MobEffects.POISON, Config.WARDEN_POISON_SECONDS.getAsInt(), 0);
		this.afflict(target, MobEffects.MOVEMENT_SLOWDOWN, Config.WARDEN_SLOW_SECONDS.getAsInt(), 1);
		UUID owner = this.friends.owner();
		// The owner gets credit only while online; getPlayer gives null otherwise.
		if (lethal && !target.isAlive() && target instanceof Mob && owner != null
				&& this.level().getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer person) {
			SmokecraftTrigger.fire(person, "warden_kill");
		}
	}

	private void afflict(LivingEntity target, Holder<MobEffect> effect, int seconds, int level) {
		// Seconds become ticks at 20 per second. A setting of 0 or below disables the effect.
		// level is the amplifier, so 1 means Slowness II.
		if (seconds > 0) target.addEffect(new MobEffectInstance(effect, seconds * 20, level), this);
	}

	/**
	 * Who gets fired on: players it holds a grudge against, and hostile mobs;
	 * neutral mobs only while angry.
	 */
	boolean isEnemy(Entity entity) {
		if (!(entity instanceof LivingEntity living) || !living.canBeSeenAsEnemy()) return false;
		// Players are targeted only through a grudge, never for being hostile.
		if (living instanceof Player) return this.friends.bearsGrudge(living.getUUID());
		if (living instanceof NeutralMob neutral && !neutral.isAngry()) return false;
		// An angry neutral mob still has to implement Enemy to be fired on.
		return living instanceof Enemy;
	}

	private boolean inSight(LivingEntity target) {
		double range = Config.WARDEN_FIRE_RANGE.getAsInt();
		// Range is compared squared against distanceToSqr, e.g. a range of 16 allows up to 256.
		return this.isEnemy(target) && this.distanceToSqr(target) <= range * range && this.hasLineOfSight(target);
	}

	/** Creepers first, then the nearest enemy in sight. */
	private @Nullable LivingEntity chooseTarget() {
		// The inflated box is a cube around the warden. inSight trims it to the spherical range
		// and line of sight.
		return this.level().getEntitiesOfClass(LivingEntity.class,
				this.getBoundingBox().inflate(Config.WARDEN_FIRE_RANGE.getAsInt()),
				this::inSight).stream()
				.min(Comparator.<LivingEntity, Boolean>comparing(entity -> !(entity instanceof Creeper))
						.thenComparingDouble(this::distanceToSqr))
				.orElse(null);
	}

	private void puff(ParticleOptions particle, Vec3 at, int count) {
		if (this.level() instanceof ServerLevel server) {
			server.sendParticles(particle, at.x, at.y, at.z, count, 0.08, 0.08, 0.08, 0.01);
		}
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		ItemStack held = player.getItemInHand(hand);
		// Only the server changes state, while both sides return success so the client also treats
		// the use as handled.
		if (held.is(Items.COAL) || held.is(Items.CHARCOAL)) {
			if (!this.level().isClientSide) this.feed(player, held);
		} else if (held.is(Items.CLAY_BALL) && this.getHealth() < this.getMaxHealth()) {
			if (!this.level().isClientSide) this.repair(player, held);
		} else if (held.is(Items.PAPER) && held.has(DataComponents.CUSTOM_NAME)) {
			if (!this.level().isClientSide) {
				player.sendSystemMessage(this.friends.edit(player, held.getHoverName().getString().trim(), player.isSecondaryUseActive()));
			}
		} else if (hand == InteractionHand.MAIN_HAND && held.isEmpty()) {
			if (!this.level().isClientSide) this.useBareHand(player);
		} else return InteractionResult.PASS;
		return InteractionResult.sidedSuccess(this.level().isClientSide);
	}

	private void feed(Player player, ItemStack held) {
		int capacity = Config.WARDEN_INVENTORY.getAsInt();
		// At capacity, the item is kept but the fuel count is still shown.
		if (this.fuel() < capacity) {
			if (held.is(Items.CHARCOAL)) this.charcoal++;
			else this.coal++;
			held.consume(1, player);
		}
		player.displayClientMessage(Component.translatable("quasium.warden.fuel", this.fuel(), capacity), true);
	}

	private void repair(Player player, ItemStack held) {
		this.heal(Config.WARDEN_REPAIR_HEALTH.getAsInt());
		held.consume(1, player);
		this.playSound(SoundEvents.DECORATED_POT_INSERT, 1.0f, 0.9f + this.random.nextFloat() * 0.2f);
		player.displayClientMessage(Component.translatable("quasium.warden.repaired", Mth.ceil(this.getHealth()), Mth.ceil(this.getMaxHealth())), true);
	}

	/** Bare-hand tap: claim an unowned warden, let the sneaking owner pick it up, otherwise report its status. */
	private void useBareHand(Player player) {
		if (this.friends.owner() == null) {
			this.claim(player);
			player.sendSystemMessage(Component.translatable("quasium.warden.claimed"));
		} else if (player.isSecondaryUseActive() && this.friends.isOwner(player)) {
			this.pickUp(player);
		} else {
			player.sendSystemMessage(Component.translatable("quasium.warden.status",
					this.friends.ownerName(), this.fuel(), Config.WARDEN_INVENTORY.getAsInt(), Mth.ceil(this.getHealth()), Mth.ceil(this.getMaxHealth())));
			// How this warden regards the player asking.
			player.sendSystemMessage(this.friends.describeFor(player));
		}
	}

	/** Turns the warden, with its loadout and health, into an item in the player's main hand. */
	private void pickUp(Player player) {
		CompoundTag data = new CompoundTag();
		// The item's entity data needs the type id to spawn the right entity again.
		data.putString("id", EntityType.getKey(this.getType()).toString());
		this.saveLoadout(data);
		// Health is stored here because saveLoadout holds only friends, fuel and shotsLeft.
		data.putFloat("Health", this.getHealth());
		ItemStack item = new ItemStack(WardenGolems.SMOKE_WARDEN_ITEM.get());
		item.set(DataComponents.ENTITY_DATA, CustomData.of(data));
		if (this.hasCustomName()) item.set(DataComponents.CUSTOM_NAME, this.getCustomName());
		// Safe to overwrite, because useBareHand is only reached with an empty main hand.
		player.setItemInHand(InteractionHand.MAIN_HAND, item);
		this.playSound(SoundEvents.ITEM_PICKUP, 0.6f, 1.0f);
		this.discard();
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// A player who hurts the warden earns a grudge.
		boolean hurt = super.hurt(source, amount);
		// Only damage that went through earns a grudge.
		if (hurt && source.getEntity() instanceof Player player) this.friends.holdGrudge(player.getUUID());
		return hurt;
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		super.dropCustomDeathLoot(level, source, recentlyHit);
		// The blank and the remaining fuel.
		this.spawnAtLocation(WardenGolems.WARDEN_BLANK.get());
		// A count of 0 makes an empty stack, which spawnAtLocation does not drop.
		this.spawnAtLocation(new ItemStack(Items.COAL, this.coal));
		this.spawnAtLocation(new ItemStack(Items.CHARCOAL, this.charcoal));
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.DECORATED_POT_HIT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.DECORATED_POT_SHATTER;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean isPushedByFluid(FluidType type) {
		return false;
	}

	@Override
	public boolean canBeLeashed() {
		return false;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		this.saveLoadout(compound);
	}

	private void saveLoadout(CompoundTag compound) {
		this.friends.save(compound);
		compound.putInt("Coal", this.coal);
		compound.putInt("Charcoal", this.charcoal);
		compound.putInt("ShotsLeft", this.shotsLeft);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		// The saved attributes read by super would override the base value, so the configured max
		// health is applied again on load.
		this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(Config.WARDEN_MAX_HEALTH.getAsInt());
		this.friends.load(compound, this.level().getServer());
		this.coal = compound.getInt("Coal");
		this.charcoal = compound.getInt("Charcoal");
		this.shotsLeft = compound.getInt("ShotsLeft");
	}
}
