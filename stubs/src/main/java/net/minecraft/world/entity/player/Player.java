// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * isCreative and isSpectator are always false here, where the game's come from the player's game
 * mode.
 */
public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    private int sleepCounter;
    public AbstractContainerMenu containerMenu;
    public net.minecraft.world.entity.projectile.FishingHook fishing;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        this.inventoryMenu = new InventoryMenu(this.inventory, !level.isClientSide(), this);
        this.containerMenu = this.inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.BLOCK_BREAK_SPEED)
                .add(Attributes.SUBMERGED_MINING_SPEED)
                .add(Attributes.SNEAKING_SPEED)
                .add(Attributes.MINING_EFFICIENCY)
                .add(Attributes.SWEEPING_DAMAGE_RATIO);
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    @Override
    protected net.minecraft.network.chat.Component getTypeName() {
        return Component.literal(this.gameProfile.getName());
    }

    @Override
    public Component getName() {
        return Component.literal(this.gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return this.gameProfile.getName();
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public FoodData getFoodData() {
        return this.foodData;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    public boolean isCreative() {
        return false;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public boolean mayBuild() {
        return this.abilities.mayBuild;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    @Override
    public boolean isAffectedByPotions() {
        return !this.abilities.flying;
    }

    @Override
    public boolean isFallFlying() {
        // Fall flying is kept as the pose here; the game keeps it in an entity flag, which
        // startFallFlying and stopFallFlying set.
        return getPose() == Pose.FALL_FLYING;
    }

    /** A creative or spectator player is hurt only by what bypasses invulnerability. */
    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        // The game's Player also lets game rules turn off drowning, fall, fire and freeze damage;
        // no game rule is checked here.
        return super.isInvulnerableTo(source)
                || this.abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    // equipment via the inventory

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.getSelected();
            case OFFHAND -> this.inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> this.inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Swaps the stack in without calling onEquipItem, so no equip sound or equipment change
        // follows, unlike the game's Player.
        switch (slot) {
            case MAINHAND -> this.inventory.items.set(this.inventory.selected, stack);
            case OFFHAND -> this.inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> this.inventory.armor.set(slot.getIndex(), stack);
            default -> {
            }
        }
    }

    public boolean addItem(ItemStack stack) {
        return this.inventory.add(stack);
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        // throwRandomly is ignored and the item gets no throw velocity; the game's drop sets
        // either a random motion or one along the look direction.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        if (retainOwnership) entity.setThrower(this);
        if (!level().isClientSide()) level().addFreshEntity(entity);
        return entity;
    }

    // reach

    public double blockInteractionRange() {
        return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public boolean canInteractWithEntity(Entity entity, double extra) {
        return !entity.isRemoved() && canInteractWithEntity(entity.getBoundingBox(), extra);
    }

    public boolean canInteractWithEntity(AABB box, double extra) {
        double range = entityInteractionRange() + extra;
        Vec3 eye = getEyePosition();
        double dx = Math.max(box.minX - eye.x, Math.max(0.0, eye.x - box.maxX));
        double dy = Math.max(box.minY - eye.y, Math.max(0.0, eye.y - box.maxY));
        double dz = Math.max(box.minZ - eye.z, Math.max(0.0, eye.z - box.maxZ));
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    public boolean canInteractWithBlock(BlockPos pos, double extra) {
        double range = blockInteractionRange() + extra;
        // Measures to the block's centre, so a block whose near face is in reach but whose centre
        // is not is refused; the game's Player measures to the block's box.
        return getEyePosition().distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < range * range;
    }

    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        float speed = this.inventory.getSelected().getDestroySpeed(state);
        // Leaves out the efficiency, haste, mining fatigue, underwater and airborne factors that
        // the game's Player applies.
        return (float) (speed * getAttributeValue(Attributes.BLOCK_BREAK_SPEED));
    }

    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !state.requiresCorrectToolForDrops() || this.inventory.getSelected().isCorrectToolForDrops(state);
    }

    // messages and menus

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }

    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider);
    }

    public void closeContainer() {
        this.containerMenu = this.inventoryMenu;
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
    }

    public void awardStat(net.minecraft.resources.ResourceLocation stat) {
    }

    /** Kept by the server player's counter; nothing to reset here. */
    public void resetStat(Stat<?> stat) {
    }

    public void awardStat(net.minecraft.resources.ResourceLocation stat, int amount) {
    }

    public void giveExperiencePoints(int points) {
        // Only totalExperience grows; the game's Player also advances experienceProgress and
        // levels up.
        this.totalExperience += points;
    }

    public void giveExperienceLevels(int levels) {
        this.experienceLevel = Math.max(0, this.experienceLevel + levels);
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!this.abilities.invulnerable && !level().isClientSide()) this.foodData.addExhaustion(exhaustion);
    }

    public boolean canEat(boolean canAlwaysEat) {
        return this.abilities.invulnerable || canAlwaysEat || this.foodData.needsFood();
    }

    @Override
    public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        super.tick();
        this.inventory.tick();
        // After waking, the counter drops straight to 0, where the game's Player keeps counting up
        // to 110; this tick also never closes a containerMenu that is no longer valid.
        this.sleepCounter = isSleeping() ? Math.min(this.sleepCounter + 1, 100) : 0;
        if (!isSpectator() && !isRemoved()) {
            for (Entity touched : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
                touched.playerTouch(this);
            }
        }
        this.cooldowns.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    /** Asleep for the full 100 ticks a night's rest takes. */
    public boolean isSleepingLongEnough() {
        return isSleeping() && this.sleepCounter >= 100;
    }

    public int getSleepTimer() {
        return this.sleepCounter;
    }

    @Override
    public void stopSleeping() {
        super.stopSleeping();
        this.sleepCounter = 0;
    }

    /** Lies down in the bed at pos and says so; beds are for the night only. */
    public boolean startSleepInBed(BlockPos pos) {
        if (level().isDay()) {
            return false;
        }
        startSleeping(pos);
        return true;
    }

    /** Gets up, posting PlayerWakeUpEvent while still in bed; wakeImmediately is a wake before the night passed. */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent(this, wakeImmediately, updateLevelForSleepingPlayers));
        stopSleeping();
    }

    public void startFallFlying() {
        setPose(Pose.FALL_FLYING);
    }

    public void stopFallFlying() {
        if (isFallFlying()) setPose(Pose.STANDING);
    }

    /** Shows a merchant's offers to this player; only the server player has a client to send them to. */
    public void sendMerchantOffers(int containerId, net.minecraft.world.item.trading.MerchantOffers offers, int level,
            int xp, boolean showProgress, boolean canRestock) {
    }

    /** Sends the abilities to the client: only the server player has one. */
    public void onUpdateAbilities() {
    }

    /** A sound for this player alone; sound does nothing in the stand-in. */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
            float volume, float pitch) {
    }

    /** Whether this player may hurt the other; there are no teams in the stand-in, so always. */
    public boolean canHarmPlayer(Player other) {
        return true;
    }

    public net.minecraft.world.entity.PlayerRideableJumping jumpableVehicle() {
        return getControlledVehicle() instanceof net.minecraft.world.entity.PlayerRideableJumping jumping
                && jumping.canJump() ? jumping : null;
    }

    private Entity getControlledVehicle() {
        Entity vehicle = getVehicle();
        return vehicle != null && vehicle.getControllingPassenger() == this ? vehicle : null;
    }

    /**
     * Uses the held item on an entity: the entity's own interaction first, then the item's
     * interaction with a living target.
     */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        // A spectator gets PASS without the menu the game's Player opens when the entity provides
        // one.
        if (isSpectator()) return InteractionResult.PASS;
        // As NeoForge does: a cancelled PlayerInteractEvent.EntityInteract ends the click with its result.
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        ItemStack before = stack.copy();
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            if (hasInfiniteMaterials() && stack == getItemInHand(hand) && stack.getCount() < before.getCount()) {
                stack.setCount(before.getCount());
            }
            return result;
        }
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            if (hasInfiniteMaterials()) stack = before;
            InteractionResult used = stack.interactLivingEntity(this, living, hand);
            if (used.consumesAction()) {
                if (stack.isEmpty() && !hasInfiniteMaterials()) setItemInHand(hand, ItemStack.EMPTY);
                return used;
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Hits the target with the main hand: AttackEntityEvent may cancel it; the damage is the
     * attack damage attribute plus the held item's attack bonus.
     */
    public void attack(Entity target) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
        ItemStack weapon = getMainHandItem();
        // No attack cooldown scaling, critical hit, sweep, knockback or enchantment bonus is
        // applied, unlike the game's attack.
        float damage = (float) (getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                + attackBonus(weapon));
        if (damage <= 0.0F) return;
        net.minecraft.world.damagesource.DamageSource source = damageSources().playerAttack(this);
        float healthBefore = target instanceof LivingEntity living ? living.getHealth() : 0.0F;
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) {
                setLastHurtMob(living);
                if (!weapon.isEmpty()) {
                    weapon.getItem().hurtEnemy(weapon, living, this);
                    weapon.getItem().postHurtEnemy(weapon, living, this);
                }
                causeFoodExhaustion(0.1F);
            }
        }
    }

    private static double attackBonus(ItemStack weapon) {
        if (weapon.isEmpty()) return 0.0;
        double bonus = 0.0;
        var modifiers = weapon.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
        for (var entry : modifiers.modifiers()) {
            if (entry.attribute().value() == net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE.value()
                    && entry.slot().test(EquipmentSlot.MAINHAND)
                    && entry.modifier().operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE) {
                bonus += entry.modifier().amount();
            }
        }
        return bonus;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Abilities, experienceProgress, score and ender chest contents are not saved here, unlike
        // the game's Player.
        tag.put("Inventory", this.inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", this.inventory.selected);
        tag.putInt("XpLevel", this.experienceLevel);
        tag.putInt("XpTotal", this.totalExperience);
        this.foodData.addAdditionalSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.inventory.load(tag.getList("Inventory", 10));
        this.inventory.selected = tag.getInt("SelectedItemSlot");
        this.experienceLevel = tag.getInt("XpLevel");
        this.totalExperience = tag.getInt("XpTotal");
        this.foodData.readAdditionalSaveData(tag);
    }
}
