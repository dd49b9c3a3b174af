// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    protected boolean dead;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private DamageSource lastDamageSource;
    public boolean swinging;
    public InteractionHand swingingArm;
    private BlockPos sleepingPos;
    private Entity lastHurtMob;
    private int lastHurtMobTimestamp;
    public int swingTime;
    private float speed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH)
                .add(Attributes.OXYGEN_BONUS)
                .add(Attributes.BURNING_TIME)
                .add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY)
                .add(Attributes.MOVEMENT_EFFICIENCY)
                .add(Attributes.ATTACK_KNOCKBACK);
    }

    // attributes

    public AttributeMap getAttributes() {
        return this.attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return this.attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return this.attributes.getBaseValue(attribute);
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    // health

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /**
     * Unlike NeoForge, no LivingHealEvent is posted, so nothing can change or cancel the amount.
     */
    public void heal(float amount) {
        float current = getHealth();
        if (current > 0.0F) setHealth(current + amount);
    }

    public float getAbsorptionAmount() {
        return this.absorption;
    }

    /**
     * Only the lower bound is kept here; Minecraft also caps absorption at the MAX_ABSORPTION
     * attribute.
     */
    public void setAbsorptionAmount(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean isSleeping() {
        return this.sleepingPos != null;
    }

    public java.util.Optional<BlockPos> getSleepingPos() {
        return java.util.Optional.ofNullable(this.sleepingPos);
    }

    public void setSleepingPos(BlockPos pos) {
        this.sleepingPos = pos.immutable();
    }

    public void clearSleepingPos() {
        this.sleepingPos = null;
    }

    public void startSleeping(BlockPos pos) {
        setSleepingPos(pos);
        setPose(Pose.SLEEPING);
    }

    public void stopSleeping() {
        clearSleepingPos();
        setPose(Pose.STANDING);
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && isAlive();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    /**
     * Minecraft also refuses player targets on peaceful difficulty; this stub checks only
     * canBeSeenAsEnemy.
     */
    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    public boolean attackable() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator() && !onClimbable();
    }

    public boolean onClimbable() {
        return false;
    }

    public boolean isFallFlying() {
        return false;
    }

    public boolean isBlocking() {
        return false;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    /**
     * Minecraft casts a ray between the two eye positions; this stub only compares levels.
     */
    public boolean hasLineOfSight(Entity other) {
        return other.level() == level();
    }

    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    public void setLastHurtByPlayer(Player player) {
        setLastHurtByMob(player);
    }

    public DamageSource getLastDamageSource() {
        return this.lastDamageSource;
    }

    /**
     * Unlike Minecraft, there is no shield blocking, knockback, hurt sound or totem check, and
     * actuallyHurt does not reduce damage by armor, enchantments or effects.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide()) return false;
        if (isDeadOrDying()) return false;
        if (fireImmune() && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) return false;
        var incoming = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (isSleeping()) stopSleeping();
        if (this.invulnerableTime > 10 && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= this.lastHurt) return false;
            actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            actuallyHurt(source, amount);
            this.hurtDuration = 10;
            this.hurtTime = this.hurtDuration;
        }
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        markHurt();
        this.lastDamageSource = source;
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        var pre = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre(this, source, amount));
        float damage = pre.getNewDamage();
        if (damage <= 0.0F) return;
        float afterAbsorption = Math.max(damage - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (damage - afterAbsorption));
        if (afterAbsorption != 0.0F) setHealth(getHealth() - afterAbsorption);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post(this, source, amount, damage));
    }

    public void die(DamageSource source) {
        if (isRemoved() || this.dead) return;
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source)).isCanceled()) return;
        this.dead = true;
        if (isSleeping()) stopSleeping();
        if (level() instanceof net.minecraft.server.level.ServerLevel server) {
            dropAllDeathLoot(server, source);
        }
        setPose(Pose.DYING);
    }

    /** Collects this death's drops, lets LivingDropsEvent change or cancel them, then adds them to the level. */
    protected void dropAllDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source) {
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        var previous = captureDrops(drops);
        // Minecraft bases this on a recent hit by a player, not on the killing source's entity.
        boolean recentlyHit = source.getEntity() instanceof net.minecraft.world.entity.player.Player;
        try {
            // Unlike Minecraft, no loot-table drops or experience are produced and the doMobLoot
            // game rule is not checked.
            dropCustomDeathLoot(level, source, recentlyHit);
            dropEquipment();
        } finally {
            captureDrops(previous);
        }
        if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
    }

    protected void dropEquipment() {
    }

    /** A landing: LivingFallEvent may cancel it or change the distance; damage is what lies beyond the safe distance. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        float[] fall = net.neoforged.neoforge.common.CommonHooks.onLivingFall(this, distance, multiplier);
        if (fall == null) return false;
        // The fall-damage-immune entity tag is not checked here, unlike Minecraft.
        int damage = (int) Math.ceil((fall[0] - getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * fall[1]
                * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    /** Dead or dying entities cannot move. */
    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void tickDeath() {
        this.deathTime++;
        // Unlike Minecraft, removal is not limited to the server side.
        if (this.deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /**
     * NeoForge's LivingKnockBackEvent is not posted here, so listeners cannot change strength or
     * direction.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        this.hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    /** Lands on the first ground below the spot where the entity has room; refused where there is none. */
    public boolean randomTeleport(double x, double y, double z, boolean broadcast) {
        BlockPos pos = BlockPos.containing(x, y, z);
        while (!level().getBlockState(pos.below()).blocksMotion()) {
            if (pos.getY() <= level().getMinBuildHeight()) return false;
            pos = pos.below();
        }
        // Unlike Minecraft, a landing spot in liquid is not refused.
        if (!level().noCollision(this, getBoundingBox().move(x - getX(), pos.getY() - getY(), z - getZ()))) return false;
        teleportTo(x, pos.getY(), z);
        return true;
    }

    /**
     * Minecraft's LivingEntity only records the target as last hurt mob and returns false; this
     * stub deals ATTACK_DAMAGE and leaves lastHurtMob unset.
     */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        return target.hurt(damageSources().mobAttack(this), damage);
    }

    // effects

    public Collection<MobEffectInstance> getActiveEffects() {
        return this.activeEffects.values();
    }

    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() {
        return this.activeEffects;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect.value());
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    public boolean isAffectedByPotions() {
        return true;
    }

    public final boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** As NeoForge does: MobEffectEvent.Applicable may force or refuse the effect; by default the entity's own check decides. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable(this, effect)).getApplicationResult()) return false;
        MobEffect key = effect.getEffect().value();
        MobEffectInstance existing = this.activeEffects.get(key);
        if (existing == null) {
            this.activeEffects.put(key, effect);
            onEffectAdded(effect, source);
            return true;
        }
        if (existing.update(effect)) {
            onEffectUpdated(existing, true, source);
            return true;
        }
        return false;
    }

    /**
     * Unlike Minecraft, canBeAffected is not consulted and neither onEffectAdded nor
     * onEffectUpdated runs.
     */
    public void forceAddEffect(MobEffectInstance effect, Entity source) {
        this.activeEffects.put(effect.getEffect().value(), effect);
    }

    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply, Entity source) {
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
    }

    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return this.activeEffects.remove(effect.value());
    }

    /**
     * NeoForge's MobEffectEvent.Remove is not posted, so listeners cannot veto the removal.
     */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (this.activeEffects.isEmpty()) return false;
        for (MobEffectInstance effect : List.copyOf(this.activeEffects.values())) {
            this.activeEffects.remove(effect.getEffect().value());
            onEffectRemoved(effect);
        }
        return true;
    }

    protected void tickEffects() {
        var iterator = this.activeEffects.values().iterator();
        while (iterator.hasNext()) {
            MobEffectInstance effect = iterator.next();
            if (!effect.tick(this, () -> {})) {
                if (!level().isClientSide()) {
                    iterator.remove();
                    onEffectRemoved(effect);
                }
            }
        }
    }

    // equipment and hands

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    public Iterable<ItemStack> getHandSlots() {
        return List.of(getMainHandItem(), getOffhandItem());
    }

    public Iterable<ItemStack> getAllSlots() {
        return java.util.Arrays.stream(EquipmentSlot.values()).map(this::getItemBySlot).toList();
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isHolding(net.minecraft.world.item.Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    public boolean isHolding(java.util.function.Predicate<ItemStack> test) {
        return test.test(getMainHandItem()) || test.test(getOffhandItem());
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        EquipmentSlot slot = stack.getEquipmentSlot();
        return slot != null ? slot : EquipmentSlot.MAINHAND;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean broadcast) {
        // The swing length is fixed at six ticks; Minecraft changes it with haste and mining
        // fatigue and restarts at half of that length.
        if (!this.swinging || this.swingTime >= 3 || this.swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
            this.swingingArm = hand;
        }
    }

    /** Advances the arm swing; it lasts six ticks. */
    protected void updateSwingTime() {
        if (this.swinging) {
            this.swingTime++;
            if (this.swingTime >= 6) {
                this.swingTime = 0;
                this.swinging = false;
            }
        } else {
            this.swingTime = 0;
        }
    }

    /** Walk animation only; nothing is drawn in the stand-in. */
    public void calculateEntityAnimation(boolean includeHeight) {
    }

    /** The pick-up animation; the item itself is handled by the caller. */
    public void take(Entity entity, int amount) {
    }

    public Entity getLastHurtMob() {
        return this.lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return this.lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity ? entity : null;
        this.lastHurtMobTimestamp = this.tickCount;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public void onEquipItem(EquipmentSlot slot, ItemStack oldItem, ItemStack newItem) {
    }

    // using items

    public void startUsingItem(InteractionHand hand) {
        // NeoForge's LivingEntityUseItemEvent.Start is not posted, so the use cannot be
        // lengthened, shortened or cancelled.
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        this.useItem = stack;
        this.useItemRemaining = stack.getUseDuration(this);
        this.usedHand = hand;
    }

    public boolean isUsingItem() {
        return !this.useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return this.useItem;
    }

    public InteractionHand getUsedItemHand() {
        return this.usedHand;
    }

    public int getUseItemRemainingTicks() {
        return this.useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? this.useItem.getUseDuration(this) - this.useItemRemaining : 0;
    }

    public void releaseUsingItem() {
        if (!this.useItem.isEmpty()) {
            this.useItem.releaseUsing(level(), this, this.useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    protected void updateUsingItem(ItemStack stack) {
        stack.onUseTick(level(), this, this.useItemRemaining);
        // Unlike Minecraft, items that act on release are finished here too, and no use-tick event
        // is posted.
        if (--this.useItemRemaining == 0 && !level().isClientSide()) {
            completeUsingItem();
        }
    }

    protected void completeUsingItem() {
        InteractionHand hand = this.usedHand;
        // Unlike Minecraft, there is no check that the used stack is still in the hand, and no
        // finish event is posted.
        ItemStack result = this.useItem.finishUsingItem(level(), this);
        if (result != this.useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public boolean isJumping() {
        return this.jumping;
    }

    protected void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        // Uses the raw JUMP_STRENGTH; Minecraft also applies the block jump factor, jump boost and
        // the sprint push, and posts a jump event.
        setDeltaMovement(motion.x, getAttributeValue(Attributes.JUMP_STRENGTH), motion.z);
        this.hasImpulse = true;
    }

    // ticking

    @Override
    public void baseTick() {
        super.baseTick();
        // out of water the lungs fill again, 4 air a tick up to the most they hold
        if (!isUnderWater() && getAirSupply() < getMaxAirSupply()) setAirSupply(Math.min(getAirSupply() + 4, getMaxAirSupply()));
        if (!level().isClientSide()) tickEffects();
        if (this.hurtTime > 0) this.hurtTime--;
        if (isDeadOrDying()) tickDeath();
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
    }

    @Override
    public void tick() {
        super.tick();
        if (isUsingItem()) updateUsingItem(this.useItem);
        if (!isRemoved()) aiStep();
    }

    public void aiStep() {
        if (isImmobile()) {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        }
        if (!isNoGravity()) applyGravity();
        travel(new Vec3(this.xxa, this.yya, this.zza));
        pushEntities();
    }

    /** Shoves the pushable entities this one overlaps. */
    protected void pushEntities() {
        if (level().isClientSide()) return;
        for (Entity other : level().getEntities(this, getBoundingBox(), Entity::isPushable)) {
            if (isPushable()) other.push(this);
        }
    }

    /**
     * The movement input is ignored: the entity just moves by its current velocity, with none of
     * Minecraft's steering or friction.
     */
    public void travel(Vec3 input) {
        move(MoverType.SELF, getDeltaMovement());
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(float rot) {
        this.yHeadRot = rot;
    }

    @Override
    public void setYBodyRot(float rot) {
        this.yBodyRot = rot;
    }

    /**
     * Fixed pitch; Minecraft adds a small random spread.
     */
    public float getVoicePitch() {
        return isBaby() ? 1.5F : 1.0F;
    }

    /**
     * Null here and in getDeathSound, where Minecraft returns generic hurt and death sounds.
     */
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return null;
    }

    // saving

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.putShort("HurtTime", (short) this.hurtTime);
        tag.putShort("DeathTime", (short) this.deathTime);
        tag.put("attributes", this.attributes.save());
        if (this.sleepingPos != null) {
            tag.putInt("SleepingX", this.sleepingPos.getX());
            tag.putInt("SleepingY", this.sleepingPos.getY());
            tag.putInt("SleepingZ", this.sleepingPos.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes")) this.attributes.load(tag.getList("attributes", 10));
        // Assigned without the clamp to max health that Minecraft applies through setHealth.
        if (tag.contains("Health")) this.health = tag.getFloat("Health");
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        this.hurtTime = tag.getShort("HurtTime");
        this.deathTime = tag.getShort("DeathTime");
        if (tag.contains("SleepingX") && tag.contains("SleepingY") && tag.contains("SleepingZ")) {
            BlockPos pos = new BlockPos(tag.getInt("SleepingX"), tag.getInt("SleepingY"), tag.getInt("SleepingZ"));
            setSleepingPos(pos);
            setPose(Pose.SLEEPING);
        }
    }
}
