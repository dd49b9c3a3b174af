// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    public int tickCount;
    public boolean hurtMarked;
    public int invulnerableTime;
    public PortalProcessor portalProcess;
    public boolean noCulling;
    protected boolean firstTick = true;
    private java.util.Collection<ItemEntity> capturedDrops;
    private int portalCooldown;
    public boolean noPhysics;
    public float fallDistance;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    protected boolean onGround;
    protected boolean wasTouchingWater;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private boolean glowing;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean invisible;
    private Pose pose = Pose.STANDING;
    protected int boardingCooldown;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.getDimensions() : EntityDimensions.scalable(0.6F, 1.8F);
        this.bb = this.dimensions.makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    // identity

    public EntityType<?> getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return this.uuid.toString();
    }

    public Level level() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public Set<String> getTags() {
        return this.tags;
    }

    public boolean addTag(String tag) {
        return this.tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return this.tags.remove(tag);
    }

    public CompoundTag getPersistentData() {
        if (this.persistentData == null) this.persistentData = new CompoundTag();
        return this.persistentData;
    }

    // names

    public Component getName() {
        return this.customName != null ? this.customName : getTypeName();
    }

    protected Component getTypeName() {
        return this.type != null ? this.type.getDescription() : Component.literal("entity");
    }

    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return this.customName;
    }

    public boolean hasCustomName() {
        return this.customName != null;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return this.customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    // position and motion

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public double getX(double scale) {
        return this.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return this.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return this.z + getBbWidth() * scale;
    }

    public double getRandomX(double scale) {
        return getX((2.0 * this.random.nextDouble() - 1.0) * scale);
    }

    public double getRandomY() {
        return getY(this.random.nextDouble());
    }

    public double getRandomZ(double scale) {
        return getZ((2.0 * this.random.nextDouble() - 1.0) * scale);
    }

    public Vec3 position() {
        return new Vec3(this.x, this.y, this.z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(this.xo + (this.x - this.xo) * partialTick, this.yo + (this.y - this.yo) * partialTick,
                this.zo + (this.z - this.zo) * partialTick);
    }

    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return new net.minecraft.world.level.ChunkPos(blockPosition());
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(this.x), (int) Math.floor(this.y), (int) Math.floor(this.z));
    }

    public BlockPos getOnPos() {
        return new BlockPos((int) Math.floor(this.x), (int) Math.floor(this.y - 0.2), (int) Math.floor(this.z));
    }

    public int getBlockX() {
        return (int) Math.floor(this.x);
    }

    public int getBlockY() {
        return (int) Math.floor(this.y);
    }

    public int getBlockZ() {
        return (int) Math.floor(this.z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPosRaw(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void setOldPosAndRot() {
        this.xo = this.xOld = this.x;
        this.yo = this.yOld = this.y;
        this.zo = this.zOld = this.z;
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void absMoveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, this.yRot, this.xRot);
    }

    /**
     * Moves by the given amount, stopped by the collision boxes of the blocks in the way (each
     * axis on its own, y first); landing sets onGround and lets the block below take the fall.
     */
    public void move(MoverType type, Vec3 movement) {
        // Only block shapes stop movement here. Other entities' boxes, the world border and
        // stepping up are ignored, and the axes are always resolved y, x, z, while the game
        // resolves the larger horizontal movement before the smaller.
        if (this.noPhysics || this.level == null) {
            setPos(this.x + movement.x, this.y + movement.y, this.z + movement.z);
            return;
        }
        Vec3 allowed = collide(movement);
        setPos(this.x + allowed.x, this.y + allowed.y, this.z + allowed.z);
        boolean xHit = movement.x != allowed.x;
        boolean zHit = movement.z != allowed.z;
        this.horizontalCollision = xHit || zHit;
        this.verticalCollision = movement.y != allowed.y;
        this.onGround = this.verticalCollision && movement.y < 0.0;
        BlockPos below = getOnPos();
        net.minecraft.world.level.block.state.BlockState state = this.level.getBlockState(below);
        checkFallDamage(allowed.y, this.onGround, state, below);
        if (isRemoved()) return;
        if (xHit || zHit) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(xHit ? 0.0 : motion.x, motion.y, zHit ? 0.0 : motion.z);
        }
        if (this.verticalCollision) {
            if (movement.y < 0.0) state.getBlock().updateEntityAfterFallOn(this.level, this);
            else setDeltaMovement(getDeltaMovement().multiply(1.0, 0.0, 1.0));
        }
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        AABB reach = box.expandTowards(movement);
        int minX = (int) Math.floor(reach.minX) - 1, maxX = (int) Math.floor(reach.maxX) + 1;
        int minY = (int) Math.floor(reach.minY) - 1, maxY = (int) Math.floor(reach.maxY) + 1;
        int minZ = (int) Math.floor(reach.minZ) - 1, maxZ = (int) Math.floor(reach.maxZ) + 1;
        // A swept region of more than 32768 block positions returns the movement unclipped, which
        // the game does not do. For example, a 0.6-wide, 1.8-high box at the origin moving 40
        // along x spans x -2..41, y -1..2 and z -2..1, which is 44 by 4 by 4, or 704 positions,
        // well under the cap.
        if ((long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1) > 32768L) return movement;
        List<AABB> solids = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int bx = minX; bx <= maxX; bx++) {
            for (int by = minY; by <= maxY; by++) {
                for (int bz = minZ; bz <= maxZ; bz++) {
                    pos.set(bx, by, bz);
                    net.minecraft.world.level.block.state.BlockState state = this.level.getBlockState(pos);
                    if (state.isAir()) continue;
                    net.minecraft.world.phys.shapes.VoxelShape shape = state.getCollisionShape(this.level, pos);
                    if (shape.isEmpty()) continue;
                    for (AABB part : shape.toAabbs()) solids.add(part.move(bx, by, bz));
                }
            }
        }
        double dy = movement.y;
        for (AABB solid : solids) dy = clip(dy, box.minY, box.maxY, solid.minY, solid.maxY,
                box.minX < solid.maxX && box.maxX > solid.minX && box.minZ < solid.maxZ && box.maxZ > solid.minZ);
        box = box.move(0.0, dy, 0.0);
        double dx = movement.x;
        for (AABB solid : solids) dx = clip(dx, box.minX, box.maxX, solid.minX, solid.maxX,
                box.minY < solid.maxY && box.maxY > solid.minY && box.minZ < solid.maxZ && box.maxZ > solid.minZ);
        box = box.move(dx, 0.0, 0.0);
        double dz = movement.z;
        for (AABB solid : solids) dz = clip(dz, box.minZ, box.maxZ, solid.minZ, solid.maxZ,
                box.minX < solid.maxX && box.maxX > solid.minX && box.minY < solid.maxY && box.maxY > solid.minY);
        return new Vec3(dx, dy, dz);
    }

    /** How far a box spanning [min, max] may move by delta along one axis before touching [solidMin, solidMax]. */
    private static double clip(double delta, double min, double max, double solidMin, double solidMax, boolean overlapsOtherAxes) {
        if (!overlapsOtherAxes) return delta;
        if (delta > 0.0 && max <= solidMin + 1.0E-7) return Math.min(delta, solidMin - max);
        if (delta < 0.0 && min >= solidMax - 1.0E-7) return Math.max(delta, solidMax - min);
        return delta;
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void addDeltaMovement(Vec3 motion) {
        this.deltaMovement = this.deltaMovement.add(motion);
    }

    /** Moves this entity and the other apart when they overlap. */
    public void push(Entity other) {
        // Neither entity's noPhysics is checked here, while the game skips the push when either
        // has it set.
        if (isPassengerOfSameVehicle(other)) return;
        double dx = other.getX() - this.getX();
        double dz = other.getZ() - this.getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        max = Math.sqrt(max);
        double scale = Math.min(1.0, 1.0 / max) * 0.05;
        dx = dx / max * scale;
        dz = dz / max * scale;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
    }

    public void push(double x, double y, double z) {
        this.deltaMovement = this.deltaMovement.add(x, y, z);
        this.hasImpulse = true;
    }

    public boolean hasImpulse;

    public void moveRelative(float amount, Vec3 relative) {
        double length = relative.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 input = (length > 1.0 ? relative.normalize() : relative).scale(amount);
        double sin = Math.sin(this.yRot * (Math.PI / 180.0));
        double cos = Math.cos(this.yRot * (Math.PI / 180.0));
        setDeltaMovement(getDeltaMovement().add(input.x * cos - input.z * sin, input.y, input.z * cos + input.x * sin));
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /**
     * Returns yRot here, while the game's base Entity returns 0; the two setters below are empty
     * in both.
     */
    public float getYHeadRot() {
        return this.yRot;
    }

    public void setYHeadRot(float rot) {
    }

    public void setYBodyRot(float rot) {
    }

    /**
     * The partial tick is ignored here, as in getViewXRot, getViewVector and
     * getEyePosition(float), so each gives the current value. The game blends between the previous
     * tick's value and this one.
     */
    public float getViewYRot(float partialTick) {
        return this.yRot;
    }

    public float getViewXRot(float partialTick) {
        return this.xRot;
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(this.xRot, this.yRot);
    }

    public Vec3 getViewVector(float partialTick) {
        return getLookAngle();
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /**
     * The anchor is ignored and the eye is always the origin, while the game uses it to pick eyes
     * or feet. The game also wraps both angles into -180..180, but here yRot can come out anywhere
     * from -270 to 90.
     */
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 eye = getEyePosition();
        double dx = target.x - eye.x;
        double dy = target.y - eye.y;
        double dz = target.z - eye.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -(Math.atan2(dy, horizontal) * (180.0 / Math.PI)));
        setYRot((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
        setYHeadRot(getYRot());
    }

    // size

    public EntityDimensions getDimensions(Pose pose) {
        return this.dimensions;
    }

    protected AABB makeBoundingBox() {
        return this.dimensions.makeBoundingBox(this.x, this.y, this.z);
    }

    public void refreshDimensions() {
        this.dimensions = this.type != null ? this.type.getDimensions() : this.dimensions;
        this.bb = makeBoundingBox();
    }

    protected void setDimensions(EntityDimensions dimensions) {
        this.dimensions = dimensions;
        this.bb = makeBoundingBox();
    }

    public float getBbWidth() {
        return this.dimensions.width();
    }

    public float getBbHeight() {
        return this.dimensions.height();
    }

    public AABB getBoundingBox() {
        return this.bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public AABB getBoundingBoxForCulling() {
        return this.bb;
    }

    public float getEyeHeight() {
        return this.dimensions.eyeHeight();
    }

    public float getEyeHeight(Pose pose) {
        return getEyeHeight();
    }

    public double getEyeY() {
        return this.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.x, getEyeY(), this.z);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // state

    public Pose getPose() {
        return this.pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return this.noGravity ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) setDeltaMovement(getDeltaMovement().add(0.0, -gravity, 0.0));
    }

    public boolean isSilent() {
        return this.silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * Only removal and the invulnerable flag count here. The game also makes fire-immune entities
     * immune to fire damage and lets creative players get past the flag.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || this.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public boolean isCurrentlyGlowing() {
        return this.glowing;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /**
     * Follows the shift key here, while the game's isCrouching tests for the crouching pose.
     */
    public boolean isCrouching() {
        return this.shiftKeyDown;
    }

    public boolean isSteppingCarefully() {
        return this.shiftKeyDown;
    }

    public boolean isDiscrete() {
        return this.shiftKeyDown;
    }

    public boolean isSprinting() {
        return this.sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * This class never assigns wasTouchingWater, so the water checks stay false unless a subclass
     * sets it, and isInLava is always false. The game refreshes these from the fluids around the
     * entity each tick, and also counts rain and bubble columns where the names say so.
     */
    public boolean isInWater() {
        return this.wasTouchingWater;
    }

    public boolean isUnderWater() {
        return this.wasTouchingWater;
    }

    public boolean isInWaterOrRain() {
        return this.wasTouchingWater;
    }

    public boolean isInWaterRainOrBubble() {
        return this.wasTouchingWater;
    }

    public boolean isInWaterOrBubble() {
        return this.wasTouchingWater;
    }

    public boolean isInLava() {
        return false;
    }

    public boolean isInPowderSnow;

    public boolean fireImmune() {
        return this.type != null && this.type.fireImmune();
    }

    public int getRemainingFireTicks() {
        return this.remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) (seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (this.remainingFireTicks < ticks) setRemainingFireTicks(ticks);
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return !fireImmune() && this.remainingFireTicks > 0;
    }

    public int getTicksFrozen() {
        return this.ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public float getPercentFrozen() {
        return Math.min(this.ticksFrozen, getTicksRequiredToFreeze()) / (float) getTicksRequiredToFreeze();
    }

    public boolean isFullyFrozen() {
        return this.ticksFrozen >= getTicksRequiredToFreeze();
    }

    /**
     * Always true here, while the game excludes entity types tagged as freeze-immune.
     */
    public boolean canFreeze() {
        return true;
    }

    public int getAirSupply() {
        return this.airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        if (onGround) {
            if (this.fallDistance > 0.0F) state.getBlock().fallOn(this.level, state, pos, this, this.fallDistance);
            resetFallDistance();
        } else if (y < 0.0) {
            this.fallDistance -= (float) y;
        }
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    /**
     * Any removed entity is refused here. The game still saves one whose removal reason's
     * shouldSave is true, which is UNLOADED_TO_CHUNK.
     */
    public boolean shouldBeSaved() {
        return !isRemoved() && !isPassenger();
    }

    /** A player's box touches this entity (checked each tick of the player). */
    public void playerTouch(Player player) {
    }

    /** Runs on the server, or on a client that controls the entity. */
    public boolean isEffectiveAi() {
        return !this.level.isClientSide();
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public boolean isPushedByFluid(net.neoforged.neoforge.fluids.FluidType type) {
        return isPushedByFluid();
    }

    /** Sound only. */
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
    }

    /** The server starts and stops sending this entity to a player; nothing is sent in the stand-in. */
    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    public boolean isAlwaysTicking() {
        return false;
    }

    public boolean canChangeDimensions(Level from, Level to) {
        return isAlive();
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public ItemStack getPickResult() {
        return null;
    }

    // damage and life

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    protected void markHurt() {
        this.hurtMarked = true;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void handleEntityEvent(byte event) {
    }

    /**
     * The sound and game-event methods here do nothing, while the game plays the sound to nearby
     * players and passes the event to listeners such as vibration sensors.
     */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    public void playSound(net.minecraft.sounds.SoundEvent sound) {
    }

    public void gameEvent(net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event) {
    }

    public void gameEvent(net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event, Entity cause) {
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactAt(Player player, Vec3 vec, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    // removal

    public final boolean isRemoved() {
        return this.removalReason != null;
    }

    /** An entity taken out of one level to go on in another (a player changing dimension) is no longer removed. */
    public void unsetRemoved() {
        this.removalReason = null;
    }

    public RemovalReason getRemovalReason() {
        return this.removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /**
     * Passengers are ejected only when the reason passed in destroys, while the game tests the
     * first stored reason and dismounts passengers on every removal. For example, discard() after
     * a CHANGED_DIMENSION removal keeps CHANGED_DIMENSION as the reason, yet it still ejects here.
     */
    public void setRemoved(RemovalReason reason) {
        if (this.removalReason == null) this.removalReason = reason;
        if (reason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
    }

    public void onAddedToLevel() {
    }

    public void onRemovedFromLevel() {
    }

    public void onClientRemoval() {
    }

    // ticking

    public void tick() {
        baseTick();
    }

    /**
     * Only fire, cooldowns, block contacts and portals are handled here. The game's baseTick also
     * updates water and lava contact and checks for falling below the world.
     */
    public void baseTick() {
        this.xo = this.xOld = this.x;
        this.yo = this.yOld = this.y;
        this.zo = this.zOld = this.z;
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
        if (this.boardingCooldown > 0) this.boardingCooldown--;
        if (this.remainingFireTicks > 0 && !this.level.isClientSide()) {
            if (fireImmune()) {
                setRemainingFireTicks(Math.max(0, this.remainingFireTicks - 4));
            } else {
                if (this.remainingFireTicks % 20 == 0 && !isInLava()) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                setRemainingFireTicks(this.remainingFireTicks - 1);
            }
        }
        if (this.invulnerableTime > 0) this.invulnerableTime--;
        checkInsideBlocks();
        handlePortal();
        this.firstTick = false;
        // tickCount rises at the end of baseTick here, so an entity's first tick runs with
        // tickCount 0. In the game the level raises it just before calling tick.
        this.tickCount++;
    }

    /** Each block the entity stands in hears of it (a portal block counts the entity in). */
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            this.level.getBlockState(pos).entityInside(this.level, pos, this);
        }
    }

    // portals

    public boolean canUsePortal(boolean allowPassengers) {
        return (allowPassengers || !isPassenger()) && isAlive();
    }

    /** Called by a portal block each tick the entity stands in it. */
    public void setAsInsidePortal(net.minecraft.world.level.block.Portal portal, BlockPos pos) {
        if (isOnPortalCooldown()) {
            setPortalCooldown();
            return;
        }
        if (this.portalProcess == null || !this.portalProcess.isSamePortal(portal)) {
            this.portalProcess = new PortalProcessor(portal, pos.immutable());
        } else {
            this.portalProcess.updateEntryPosition(pos.immutable());
            this.portalProcess.setAsInsidePortalThisTick(true);
        }
    }

    public boolean isOnPortalCooldown() {
        return this.portalCooldown > 0;
    }

    public void setPortalCooldown() {
        this.portalCooldown = getDimensionChangingDelay();
    }

    public int getDimensionChangingDelay() {
        return 300;
    }

    /** Passes through the portal once its time is up; leaving it lets the time decay. */
    protected void handlePortal() {
        if (this.level instanceof ServerLevel server && this.portalProcess != null) {
            boolean inside = this.portalProcess.isInsidePortalThisTick();
            if (this.portalProcess.processPortalTeleportation(server, this, canUsePortal(false))) {
                setPortalCooldown();
                net.minecraft.world.level.portal.DimensionTransition transition =
                        this.portalProcess.getPortalDestination(server, this);
                if (transition != null && canChangeDimensions(server, transition.newLevel())) {
                    changeDimension(transition);
                }
            } else if (!inside) {
                this.portalProcess.decayTick();
                if (this.portalProcess.hasExpired()) {
                    this.portalProcess = null;
                }
            }
        }
        // The cooldown counts down here on both sides and after the portal check, while in the
        // game it counts down first and on the server only.
        if (this.portalCooldown > 0) {
            this.portalCooldown--;
        }
    }

    /**
     * Moves to the transition's level and place: within one level the entity itself moves;
     * across levels a copy is added there and this one removed. Returns the entity that arrived.
     */
    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        // Passengers do not travel with the entity here, while the game moves them along and
        // remounts them. On a change of level the copy is built from save data, and this entity is
        // removed with CHANGED_DIMENSION, which does not eject them. The copy keeps the UUID,
        // since load reads it back, but takes a new numeric id.
        if (!(this.level instanceof ServerLevel) || isRemoved()) {
            return null;
        }
        ServerLevel to = transition.newLevel();
        Vec3 pos = transition.pos();
        Entity arrived = this;
        if (to != this.level) {
            arrived = getType().create(to);
            if (arrived == null) {
                return null;
            }
            arrived.load(saveWithoutId(new CompoundTag()));
            remove(RemovalReason.CHANGED_DIMENSION);
        }
        arrived.moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        arrived.setDeltaMovement(transition.speed());
        if (arrived != this) {
            to.addFreshEntity(arrived);
        }
        transition.postDimensionTransition().onTransition(arrived);
        return arrived;
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) getVehicle().positionRider(this);
    }

    // riding

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    /**
     * Unlike the game, a rider holding shift is not refused. There is also no check that the
     * vehicle is not itself riding this entity somewhere up its chain.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (!force && (!vehicle.canAddPassenger(this) || this.boardingCooldown > 0)) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (this.vehicle != null) {
            Entity old = this.vehicle;
            this.vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(this.passengers)) passenger.stopRiding();
    }

    protected void addPassenger(Entity passenger) {
        this.passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        this.passengers.remove(passenger);
        passenger.boardingCooldown = 60;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return this.passengers.isEmpty();
    }

    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) {
            Vec3 at = getPassengerRidingPosition(passenger);
            passenger.setPos(at.x, at.y, at.z);
        }
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(getPassengerAttachmentPoint(passenger, getDimensions(getPose()), 1.0F));
    }

    /** Where a passenger sits, relative to this entity's position. */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        return new Vec3(0.0, dimensions.height(), 0.0);
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(this.x, this.bb.maxY, this.z);
    }

    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(this.passengers);
    }

    public Entity getFirstPassenger() {
        return this.passengers.isEmpty() ? null : this.passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return this.passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    public Entity getVehicle() {
        return this.vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.isPassenger()) root = root.getVehicle();
        return root;
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    // items

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemLike item) {
        return spawnAtLocation(new ItemStack(item), 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || this.level.isClientSide()) return null;
        ItemEntity entity = new ItemEntity(this.level, this.x, this.y + yOffset, this.z, stack);
        entity.setDefaultPickUpDelay();
        if (this.capturedDrops != null) this.capturedDrops.add(entity);
        else this.level.addFreshEntity(entity);
        return entity;
    }

    /** While set, dropped items are collected here instead of being added to the level; returns the previous collection. */
    public java.util.Collection<ItemEntity> captureDrops(java.util.Collection<ItemEntity> drops) {
        java.util.Collection<ItemEntity> old = this.capturedDrops;
        this.capturedDrops = drops;
        return old;
    }

    public java.util.Collection<ItemEntity> captureDrops() {
        return this.capturedDrops;
    }

    // saving

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // These keys differ from the game's layout. Position, motion and rotation are stored as
        // separate PosX, MotionX and YRot values instead of Pos, Motion and Rotation lists, and
        // the custom name is kept as plain text rather than as JSON.
        tag.putDouble("PosX", this.x);
        tag.putDouble("PosY", this.y);
        tag.putDouble("PosZ", this.z);
        tag.putDouble("MotionX", this.deltaMovement.x);
        tag.putDouble("MotionY", this.deltaMovement.y);
        tag.putDouble("MotionZ", this.deltaMovement.z);
        tag.putFloat("YRot", this.yRot);
        tag.putFloat("XRot", this.xRot);
        tag.putFloat("FallDistance", this.fallDistance);
        tag.putShort("Fire", (short) this.remainingFireTicks);
        tag.putShort("Air", (short) this.airSupply);
        tag.putBoolean("OnGround", this.onGround);
        tag.putBoolean("Invulnerable", this.invulnerable);
        tag.putUUID("UUID", this.uuid);
        if (this.customName != null) tag.putString("CustomName", this.customName.getString());
        if (this.customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (this.silent) tag.putBoolean("Silent", true);
        if (this.noGravity) tag.putBoolean("NoGravity", true);
        if (this.glowing) tag.putBoolean("Glowing", true);
        if (this.ticksFrozen > 0) tag.putInt("TicksFrozen", this.ticksFrozen);
        if (!this.tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : this.tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (this.persistentData != null) tag.put("NeoForgeData", this.persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Like save, for an entity that rides: its passenger state does not keep it from being saved. */
    public boolean saveAsPassenger(CompoundTag tag) {
        return save(tag);
    }

    public boolean save(CompoundTag tag) {
        // Neither passenger state nor the reason's shouldSave is checked here, so a passenger is
        // saved and any removed entity is refused. The game's save refuses passengers, leaving
        // saveAsPassenger to accept them, and it still saves entities unloaded to a chunk.
        if (isRemoved() || this.type == null) return false;
        tag.putString("id", EntityType.getKey(this.type).toString());
        saveWithoutId(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("YRot"));
        setXRot(tag.getFloat("XRot"));
        setOldPosAndRot();
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) this.airSupply = tag.getShort("Air");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) this.uuid = tag.getUUID("UUID");
        this.customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        this.customNameVisible = tag.getBoolean("CustomNameVisible");
        this.silent = tag.getBoolean("Silent");
        this.noGravity = tag.getBoolean("NoGravity");
        this.glowing = tag.getBoolean("Glowing");
        this.ticksFrozen = tag.getInt("TicksFrozen");
        this.tags.clear();
        ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) this.tags.add(list.getString(i));
        if (tag.contains("NeoForgeData")) this.persistentData = tag.getCompound("NeoForgeData");
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public boolean is(Entity other) {
        return this == other;
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean hasPermissions(int level) {
        return false;
    }

    public void sendSystemMessage(Component message) {
    }

    public ServerLevel serverLevelOrNull() {
        return this.level instanceof ServerLevel server ? server : null;
    }

    /** No entity has a controlling passenger here, so the side that runs its AI (the server) moves it. */
    public boolean isControlledByLocalInstance() {
        return isEffectiveAi();
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return this.type.is(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getStringUUID() + " at " + this.x + ", " + this.y + ", " + this.z + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return this.destroy;
        }

        public boolean shouldSave() {
            return this.save;
        }
    }
}
