/*
 * A clay worker golem that heats hookahs with charcoal, refills hookah bowls, works feed marks and
 * fights hostiles aimed at it or its owner. Its charcoal sits in a config-sized SimpleContainer
 * that also serves as the InventoryCarrier inventory, so it is saved, loaded and dropped with the
 * entity. Tobacco carried for a refill and a running ash count form a satchel that package code
 * fills through carry and addAsh and empties into a store with unloadSatchel. Every 100 ticks the
 * server step ties the golem to its first bound heat mark, or frees it when none remain.
 */
package net.norralix.quasium.golem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.norralix.quasium.Config;
import net.norralix.quasium.item.CharcoalItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.sound.ModSoundEvents;

public class CalloudGolemEntity extends WorkerGolem implements InventoryCarrier {
    /** Radius the golem keeps to around its first heat mark. */
    private static final int IDLE_RADIUS = 8;
    private static final int ANCHOR_CHECK_TICKS = 100;

    /**
     * The container size is a slot count, but coalCount sums item counts, so capacity works out to
     * one charcoal per slot.
     */
    private final SimpleContainer coal =
            new SimpleContainer(Config.COAL_GOLEM_INVENTORY.get());

    /** Whether bowl refilling is paused. Persisted. */
    private boolean refillPaused;

    /** One-shot refill request. Not persisted. */
    private ItemStack tobacco = ItemStack.EMPTY;

    /** Ash waiting in the satchel. */
    private int ash;

    /** Set by {@link #requestRefill()}, cleared by {@link #takeRefillRequest()}. Not persisted. */
    private boolean refillRequested;

    public CalloudGolemEntity(EntityType<? extends CalloudGolemEntity> type, Level level) {
        super(type, level);
        // Base values come from config at construction, and setHealth then starts a new golem at
        // the configured maximum rather than the mob default.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(Config.COAL_GOLEM_HEALTH.get());
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(Config.COAL_GOLEM_SPEED.get());
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete, so floating comes first and melee and eating share
        // top work priority, ahead of heating, refilling and coal fetching.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2D, true));
        goalSelector.addGoal(1, new GolemMealGoal(this));
        goalSelector.addGoal(2, new HeatHookahGoal(this));
        goalSelector.addGoal(2, new RefillBowlGoal(this));
        goalSelector.addGoal(3, new FetchCoalGoal(this));
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 1.0D));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // A hostile that has targeted the golem or its owner gets attacked.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Mob.class, true,
                this::threatens));
    }

    /** Whether the entity is a hostile mob targeting this golem or its owner. */
    private boolean threatens(LivingEntity entity) {
        // A target is required as well as the Enemy marker, which also keeps the later getTarget
        // calls from seeing null.
        if (!(entity instanceof Enemy) || !(entity instanceof Mob mob) || mob.getTarget() == null) {
            return false;
        }

        // When the golem has no owner, ownerId() gives nothing that a UUID equals, so only
        // hostiles aiming at the golem itself count.
        return mob.getTarget() == this || mob.getTarget().getUUID().equals(ownerId());
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        // Anchoring runs on one tick in a hundred, about every five seconds.
        if (tickCount % ANCHOR_CHECK_TICKS != 0) {
            return;
        }

        // Only the first heat mark in list order anchors the golem; MoveTowardsRestrictionGoal
        // pulls it back inside the 8-block radius.
        List<BlockPos> heatMarks = marks(MarkType.HEAT);
        if (heatMarks.isEmpty()) {
            clearRestriction();
        } else {
            restrictTo(heatMarks.get(0), IDLE_RADIUS);
        }
    }

    @Override
    protected List<Component> statusLines() {
        // Shows the coal count against the slot count, the same figures the charcoal hand-in
        // message uses.
        return List.of(Component.translatable("quasium.calloud_golem.coal",
                coalCount(), coal.getContainerSize()));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Fire is applied only when the hit lands.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            target.igniteForSeconds(Config.COAL_GOLEM_FIRE_SECONDS.get());
        }

        return hit;
    }

    @Override
    boolean worksWith(MarkType type) {
        // Only heat, fill and feed marks apply to this golem; any other type is refused.
        return type == MarkType.HEAT || type == MarkType.FILL || type == MarkType.FEED;
    }

    @Override
    protected InteractionResult interactWith(Player player, InteractionHand hand, ItemStack held) {
        // Anything but charcoal gets PASS, leaving the click to other handling.
        if (!(held.getItem() instanceof CharcoalItem)) {
            return InteractionResult.PASS;
        }

        // The coal is changed only on the server, while sidedSuccess still reports success on the
        // client so the hand swings.
        if (!level().isClientSide) {
            addCoal(held);
            playSound(SoundEvents.ITEM_PICKUP, 0.4F, 1.0F);
            // The true flag shows the count above the hotbar instead of in chat.
            player.displayClientMessage(Component.translatable("quasium.calloud_golem.coal",
                    coalCount(), coal.getContainerSize()), true);
        }

        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(ModSoundEvents.GOLEM_COAL_STEP.get(), 0.4F, 1.0F);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        spawnAtLocation(Items.CLAY_BALL);
        spawnAtLocation(ModItems.CALLOUD.get());
    }

    @Override
    protected void dropEquipment() {
        super.dropEquipment();
        // Empties the coal container and drops the satchel; with no ash the burned tobacco stack
        // is empty, so nothing is dropped for it.
        coal.removeAllItems().forEach(this::spawnAtLocation);
        spawnAtLocation(tobacco);
        spawnAtLocation(new ItemStack(ModItems.BURNED_TOBACCO.get(), ash));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        writeInventoryToTag(tag, registryAccess());
        tag.putBoolean("RefillPaused", refillPaused);
        // Tobacco is written only when present; on load a missing key reads as an empty compound,
        // which parseOptional turns back into an empty stack.
        if (!tobacco.isEmpty()) {
            tag.put("Tobacco", tobacco.save(registryAccess()));
        }

        tag.putInt("Ash", ash);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        readInventoryFromTag(tag, registryAccess());
        refillPaused = tag.getBoolean("RefillPaused");
        tobacco = ItemStack.parseOptional(registryAccess(), tag.getCompound("Tobacco"));
        // A negative stored ash value is read as zero, so the satchel never holds negative ash.
        ash = Math.max(0, tag.getInt("Ash"));
    }

    @Override
    public SimpleContainer getInventory() {
        return coal;
    }

    public boolean refillPaused() {
        return refillPaused;
    }

    /** Flips whether refilling is paused. */
    public boolean toggleRefill() {
        // Always returns true, as requestRefill does.
        refillPaused = !refillPaused;
        note(refillPaused ? "refill_paused" : "refill_resumed");
        return true;
    }

    /** Asks for a single refill, picked up by {@link #takeRefillRequest()}. */
    public boolean requestRefill() {
        refillRequested = true;
        note("refill_requested");
        return true;
    }

    boolean takeRefillRequest() {
        // Reading clears the flag, so each request is acted on at most once.
        boolean requested = refillRequested;
        refillRequested = false;
        return requested;
    }

    ItemStack tobacco() {
        return tobacco;
    }

    void carry(ItemStack grams) {
        tobacco = grams;
    }

    void addAsh(int grams) {
        ash += grams;
    }

    boolean carriesSatchel() {
        return !tobacco.isEmpty() || ash > 0;
    }

    /**
     * Puts carried tobacco and ash into the store, dropping what does not
     * fit, and returns the amount of ash unloaded.
     */
    int unloadSatchel(IItemHandler store) {
        // Ash is counted before the fields are cleared, so the caller learns how much was
        // unloaded; insertItemStacked returns what did not fit, and that is dropped at the golem.
        int stored = ash;
        spawnAtLocation(ItemHandlerHelper.insertItemStacked(store, tobacco, false));
        spawnAtLocation(ItemHandlerHelper.insertItemStacked(store,
                new ItemStack(ModItems.BURNED_TOBACCO.get(), ash), false));
        tobacco = ItemStack.EMPTY;
        ash = 0;
        return stored;
    }

    public int coalCount() {
        int count = 0;
        for (ItemStack stack : coal.getItems()) {
            count += stack.getCount();
        }
        return count;
    }

    int coalRoom() {
        // Example: 9 slots holding a stack of 5 charcoal leave room for 4.
        return coal.getContainerSize() - coalCount();
    }

    boolean hasCoal() {
        return !coal.isEmpty();
    }

    /** The first non-empty stack in the coal inventory, or empty. */
    ItemStack nextCoal() {
        for (ItemStack stack : coal.getItems()) {
            if (!stack.isEmpty()) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Takes as much of the stack as fits; whatever is left stays with its owner. */
    public void addCoal(ItemStack stack) {
        int taken = Math.min(stack.getCount(), coalRoom());
        // Non-charcoal stacks and a full golem are ignored; split takes the accepted amount out of
        // the caller's stack, leaving the rest there.
        if (stack.getItem() instanceof CharcoalItem && taken > 0) {
            coal.addItem(stack.split(taken));
        }
    }
}
