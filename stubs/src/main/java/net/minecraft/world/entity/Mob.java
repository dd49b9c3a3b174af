// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import net.minecraft.world.item.ItemStack;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Mob gives a living entity its AI: the constructor builds look, move and jump controls, body
 * rotation, navigation and sensing, and registers goals only on a server-side level. aiStep then
 * runs serverAiStep on the server unless NoAI is set. The class also holds target, restriction,
 * leash, drop-chance and pathfinding-malus state.
 */
public class Mob extends LivingEntity implements Leashable {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    private final BodyRotationControl bodyRotationControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private final Brain<?> brain = new Brain<>();
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean aggressive;
    private boolean leftHanded;
    private boolean canPickUpLoot;
    private LeashData leashData;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;
    public int ambientSoundTime;
    protected int xpReward;
    private final Map<net.minecraft.world.level.pathfinder.PathType, Float> pathfindingMalus =
            new EnumMap<>(net.minecraft.world.level.pathfinder.PathType.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.bodyRotationControl = createBodyControl();
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, net.minecraft.world.level.LevelAccessor level,
                                             MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Always true here, unlike Minecraft, which also requires a valid spawn block below the
        // position unless the spawn type is a spawner.
        return true;
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    protected BodyRotationControl createBodyControl() {
        return new BodyRotationControl(this);
    }

    public GoalSelector goalSelector() {
        return this.goalSelector;
    }

    public GoalSelector targetSelector() {
        return this.targetSelector;
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public LookControl getLookControl() {
        return this.lookControl;
    }

    public MoveControl getMoveControl() {
        return this.moveControl;
    }

    public JumpControl getJumpControl() {
        return this.jumpControl;
    }

    public Sensing getSensing() {
        return this.sensing;
    }

    public Brain<?> getBrain() {
        return this.brain;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    public LivingEntity getTarget() {
        return this.target;
    }

    /** LivingChangeTargetEvent may cancel the change or pick another target. */
    public void setTarget(LivingEntity target) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    public boolean isNoAi() {
        return this.noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isAggressive() {
        return this.aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isLeftHanded() {
        return this.leftHanded;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    public boolean canPickUpLoot() {
        return this.canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    @Override
    public HumanoidArm getMainArm() {
        return this.leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    public boolean isPersistenceRequired() {
        return this.persistenceRequired;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean requiresCustomPersistence() {
        return isPassenger();
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public float getPathfindingMalus(net.minecraft.world.level.pathfinder.PathType type) {
        Float malus = this.pathfindingMalus.get(type);
        return malus != null ? malus : type.getMalus();
    }

    public void setPathfindingMalus(net.minecraft.world.level.pathfinder.PathType type, float malus) {
        this.pathfindingMalus.put(type, malus);
    }

    /**
     * Drops what the mob's loot table rolls (through the global loot modifiers; a player's kill names the player), then
     * each equipped stack with its slot's drop chance (a chance above 1 always drops).
     */
    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.damagesource.DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        LootParams.Builder params = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position()).withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity())
                .withOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER, source.getEntity() instanceof Player player ? player : null);
        level.getServer().reloadableRegistries().getLootTable(getLootTable()).getRandomItems(params.create(LootContextParamSets.ENTITY))
                .forEach(this::spawnAtLocation);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            boolean always = chance > 1.0F;
            if (!stack.isEmpty() && (recentlyHit || always) && getRandom().nextFloat() < chance) {
                if (!always && stack.isDamageableItem()) {
                    stack.setDamageValue(stack.getMaxDamage() - getRandom().nextInt(1 + getRandom().nextInt(Math.max(stack.getMaxDamage() - 3, 1))));
                }
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    /** Whether the target's box is within this mob's reach (its box grown by a little under a block sideways). */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        net.minecraft.world.phys.AABB reach = getBoundingBox().inflate(Math.sqrt(2.04) - 0.6, 0.0, Math.sqrt(2.04) - 0.6);
        return reach.intersects(target.getBoundingBox());
    }

    /** Turns toward the entity, at most the given degrees sideways and up or down. */
    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = entity instanceof LivingEntity living
                ? living.getEyeY() - getEyeY()
                : (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0 - getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx))) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        setXRot(rotlerp(getXRot(), pitch, maxXRotIncrease));
        setYRot(rotlerp(getYRot(), yaw, maxYRotIncrease));
    }

    private static float rotlerp(float from, float to, float max) {
        float delta = net.minecraft.util.Mth.wrapDegrees(to - from);
        return from + Math.max(-max, Math.min(max, delta));
    }

    /** Leaves the mob without goals, so only what a caller does moves it. */
    public void removeFreeWill() {
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        this.dropChances.put(slot, chance);
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return this.dropChances.getOrDefault(slot, 0.085F);
    }

    public ResourceKey<LootTable> getLootTable() {
        return getDefaultLootTable();
    }

    protected ResourceKey<LootTable> getDefaultLootTable() {
        return getType().getDefaultLootTable();
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        SpawnGroupData spawnGroupData) {
        // Returns the data untouched, unlike Minecraft, which also rolls a follow-range bonus and
        // left-handedness here.
        return spawnGroupData;
    }

    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }

    public boolean checkSpawnObstruction(net.minecraft.world.level.LevelReader level) {
        // Always true here, unlike Minecraft, which checks that the mob's spot is unobstructed.
        return true;
    }

    // restriction

    public boolean isWithinRestriction() {
        return isWithinRestriction(blockPosition());
    }

    public boolean isWithinRestriction(BlockPos pos) {
        return this.restrictRadius == -1.0F || this.restrictCenter.distSqr(pos) < (double) (this.restrictRadius * this.restrictRadius);
    }

    public void restrictTo(BlockPos pos, int radius) {
        this.restrictCenter = pos;
        this.restrictRadius = radius;
    }

    public BlockPos getRestrictCenter() {
        return this.restrictCenter;
    }

    public float getRestrictRadius() {
        return this.restrictRadius;
    }

    public void clearRestriction() {
        this.restrictRadius = -1.0F;
    }

    public boolean hasRestriction() {
        return this.restrictRadius != -1.0F;
    }

    // leash

    @Override
    public LeashData getLeashData() {
        return this.leashData;
    }

    @Override
    public void setLeashData(LeashData data) {
        this.leashData = data;
    }

    // interaction

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        // Unlike Minecraft, no leash or name tag handling happens before mobInteract.
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    /**
     * Empty here, unlike Minecraft, which plays getAmbientSound when it is not null.
     */
    public void playAmbientSound() {
    }

    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return null;
    }

    /**
     * Empty here, unlike Minecraft, which shows spawn particles.
     */
    public void spawnAnim() {
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide() && !this.noAi) serverAiStep();
    }

    /** The mob's AI, once a server tick: its target and goal selectors, then its walk. */
    protected void serverAiStep() {
        // Unlike Minecraft, sensing and the look and jump controls are never ticked here, and both
        // selectors run in full on every tick.
        this.targetSelector.tick();
        this.goalSelector.tick();
        this.navigation.tick();
        customServerAiStep();
        if (!isImmobile()) this.moveControl.tick();
    }

    protected void customServerAiStep() {
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        return super.doHurtTarget(target);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only these flags are saved, unlike Minecraft, which also stores equipment, drop chances,
        // loot pickup and leash state.
        tag.putBoolean("PersistenceRequired", this.persistenceRequired);
        tag.putBoolean("LeftHanded", this.leftHanded);
        if (this.noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.leftHanded = tag.getBoolean("LeftHanded");
        this.noAi = tag.getBoolean("NoAI");
    }
}
