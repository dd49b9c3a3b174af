package net.norralix.quasium.magic.page.form;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.SpellAction;
import net.norralix.quasium.magic.SpellActions;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.particle.ModParticles;

import org.jetbrains.annotations.Nullable;

/**
 * A screen of drifting smoke the caster's action plays inside. Its bounding box
 * ({@link #makeBoundingBox()}) follows the wall's size and aim.
 */
public class SmokeVeilEntity extends Entity {

    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(SmokeVeilEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(SmokeVeilEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(SmokeVeilEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DEPTH = SynchedEntityData.defineId(SmokeVeilEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> LURKING = SynchedEntityData.defineId(SmokeVeilEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> SILENT = SynchedEntityData.defineId(SmokeVeilEntity.class, EntityDataSerializers.BOOLEAN);

    /// Sight checks run every few ticks rather than every tick.
    private static final int SIGHT_EVERY_TICKS = 5;
    private static final float DEFAULT_TICK_INTERVAL = 20f;
    private static final double PROJECTILE_SEARCH = 4.0;
    private static final double VEIL_SEARCH = 4.0;
    private static final double STILL = 1.0E-4;
    private static final float SMOKE_PER_BLOCK = 0.5f;

    @Nullable
    private ServerPlayer owner;
    @Nullable
    private ResourceLocation spellId;
    private float power = 1f;
    private int lifetime;
    private int lurkTicks;

    public SmokeVeilEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    public static SmokeVeilEntity raise(CastContext ctx, ServerPlayer caster) {
        SmokeVeilEntity veil = new SmokeVeilEntity(PageFormRegistry.SMOKE_VEIL.get(), ctx.level());
        veil.owner = caster;
        veil.spellId = ctx.spellId();
        veil.power = ctx.power();
        veil.lifetime = ctx.scaledTicks("duration", 8f);
        veil.lurkTicks = Lurk.ticks(ctx);
        veil.entityData.set(COLOR, ctx.spell().color());
        veil.entityData.set(WIDTH, ctx.param("width", 5f));
        veil.entityData.set(HEIGHT, ctx.param("height", 3f));
        veil.entityData.set(DEPTH, FormConfig.VEIL_DEPTH.get().floatValue());
        veil.entityData.set(LURKING, veil.lurkTicks > 0);
        veil.entityData.set(SILENT, Quiet.of(ctx));

        // Raised in front of the caster, on the horizontal plane -- a wall doesn't lean with the
        // cast's upward aim.
        Vec3 facing = new Vec3(ctx.direction().x, 0.0, ctx.direction().z);
        // A cast aimed almost straight up or down has nearly no horizontal component and can't be
        // normalised reliably, so the caster's yaw gives the facing instead. STILL is a squared
        // length, so the cutoff is a horizontal length of 0.01.
        facing = facing.lengthSqr() < STILL ? Vec3.directionFromRotation(0f, caster.getYRot()) : facing.normalize();
        // This yaw makes normal() point back along facing. For example, facing (0,0,1) gives 0°
        // and facing (-1,0,0) gives 90°. It is set before setPos because setPos rebuilds the
        // bounding box from the current yaw.
        veil.setYRot((float) Math.toDegrees(Math.atan2(-facing.x, facing.z)));
        veil.setPos(caster.position().add(facing.scale(ctx.param("distance", 3f))));
        return veil;
    }

    /// Whether the target stands inside an active veil's wall.
    public static boolean shelters(LivingEntity target) {
        return !target.level().getEntitiesOfClass(SmokeVeilEntity.class,
                target.getBoundingBox().inflate(VEIL_SEARCH),
                veil -> veil.isActive() && veil.holds(target)).isEmpty();
    }

    /// Whether an active veil keeps the first entity from seeing the second -- the wall sits between
    /// them, or the target stands inside it.
    public static boolean hides(LivingEntity seer, LivingEntity target) {
        AABB sight = new AABB(seer.getEyePosition(), target.getEyePosition()).inflate(VEIL_SEARCH);
        return !seer.level().getEntitiesOfClass(SmokeVeilEntity.class, sight,
                veil -> veil.isActive() && veil.screens(seer, target)).isEmpty();
    }

    public float width() {
        return entityData.get(WIDTH);
    }

    public float height() {
        return entityData.get(HEIGHT);
    }

    private float depth() {
        return entityData.get(DEPTH);
    }

    public boolean isActive() {
        return !entityData.get(LURKING);
    }

    /// Unit vector pointing out from the wall (the caster stands on the -normal side).
    private Vec3 normal() {
        return Vec3.directionFromRotation(0f, getYRot());
    }

    /// Unit vector along the wall's width.
    private Vec3 tangent() {
        Vec3 n = normal();
        return new Vec3(-n.z, 0.0, n.x);
    }

    /// `world` in the wall's frame: x out of the face, y along the width, z up.
    private Vec3 local(Vec3 world) {
        Vec3 offset = world.subtract(position());
        // The height is the raw y offset, not rotated, so local z counts up from the veil's base.
        return new Vec3(offset.dot(normal()), offset.dot(tangent()), offset.y);
    }

    private AABB localBox() {
        double depth = depth() / 2.0;
        double half = width() / 2.0;
        // The box is centred on the position in depth and width, and rises from the base. A width
        // of 5 spans -2.5 to 2.5.
        return new AABB(-depth, -half, 0.0, depth, half, height());
    }

    /**
     * Whether `entity` is inside the wall -- its centre must fall within the wall's box, padded by
     * half the entity's width.
     */
    public boolean holds(Entity entity) {
        // inflate pads every axis, so the centre may also sit half a width below the base or above
        // the top.
        return localBox().inflate(entity.getBbWidth() / 2.0)
                .contains(local(entity.getBoundingBox().getCenter()));
    }

    /// Whether the segment crosses the wall -- an endpoint inside counts.
    public boolean crosses(Vec3 from, Vec3 to) {
        Vec3 start = local(from);
        Vec3 end = local(to);
        AABB box = localBox();
        // clip only reports a face being entered from outside, so endpoints already inside are
        // tested directly.
        return box.contains(start) || box.contains(end) || box.clip(start, end).isPresent();
    }

    /// Whether the wall sits between the seer's and the target's eyes, or the target is inside it.
    public boolean screens(LivingEntity seer, LivingEntity target) {
        return holds(target) || crosses(seer.getEyePosition(), target.getEyePosition());
    }

    @Override
    protected AABB makeBoundingBox() {
        Vec3 n = normal();
        Vec3 t = tangent();
        double depth = depth() / 2.0;
        double half = width() / 2.0;
        // This is the axis-aligned extent of the turned wall. At yaw 0 with width 5 and depth 1.5,
        // dx is 2.5 and dz is 0.75. At 45°, both are about 0.707 × (0.75 + 2.5), which is about
        // 2.30.
        double dx = Math.abs(n.x) * depth + Math.abs(t.x) * half;
        double dz = Math.abs(n.z) * depth + Math.abs(t.z) * half;
        return new AABB(getX() - dx, getY(), getZ() - dz, getX() + dx, getY() + height(), getZ() + dz);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // A size change, including one arriving at a client after spawn, must rebuild the box, or
        // holds, crosses and the entity searches work on a stale shape.
        if (WIDTH.equals(key) || HEIGHT.equals(key) || DEPTH.equals(key)) {
            this.setBoundingBox(makeBoundingBox());
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults hold only until raise sets the real values.
        builder.define(COLOR, 0xCCCCCC);
        builder.define(WIDTH, 5f);
        builder.define(HEIGHT, 3f);
        builder.define(DEPTH, 1.5f);
        builder.define(LURKING, false);
        builder.define(SILENT, false);
    }

    /// Not saved -- a veil is gone when the world reloads.
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only draw smoke. All effects are decided on the server.
        if (level().isClientSide) {
            spawnSmoke();
            return;
        }

        Spell spell = Spells.get(spellId);
        SpellAction action = spell == null ? null : SpellActions.get(spell.action());
        // The veil is discarded if its spell or action no longer resolves.
        if (action == null || !(level() instanceof ServerLevel server)) {
            this.discard();
            return;
        }
        // An owner who has been removed is passed as null, so the action must handle having no
        // caster.
        CastContext ctx = new CastContext(server, owner != null && !owner.isRemoved() ? owner : null,
                spellId, spell, power, this);

        if (!isActive()) {
            lurk(ctx);
            return;
        }

        // This is at least 1, so the modulo never divides by zero. An interval of 0.3 rounds to 0
        // and becomes 1.
        int ticks = Math.max(1, Math.round(ctx.param("tick_interval", DEFAULT_TICK_INTERVAL)));
        if (tickCount % ticks == 0) {
            action.cloudTick(ctx, getBoundingBox().getCenter(), width() / 2f, inside());
        }
        slowProjectiles();
        if (tickCount % SIGHT_EVERY_TICKS == 0) {
            hideTargets();
        }

        // tickCount restarts when a lurking veil materialises, so the lifetime counts from that
        // moment.
        if (tickCount >= lifetime) {
            this.discard();
        }
    }

    /// Laid up as a lurking trap: materialises where it stands once a foe comes near, and fades if
    /// the lurk runs out first.
    private void lurk(CastContext ctx) {
        if (Lurk.foe(ctx, getBoundingBox().inflate(Lurk.reach()), position()) != null) {
            entityData.set(LURKING, false);
            // Resetting the tick count lets the lifetime and the intervals start fresh once the
            // veil becomes active.
            tickCount = 0;
            return;
        }
        if (--lurkTicks <= 0) {
            this.discard();
        }
    }

    private List<LivingEntity> inside() {
        // The 1-block pad is only for the query. holds makes the real test.
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(1.0),
                target -> target.isAlive() && !target.isSpectator() && holds(target));
    }

    /// Projectiles crossing the wall -- arrows, spears, thrown things -- lose momentum to the smoke.
    private void slowProjectiles() {
        double keep = FormConfig.VEIL_PROJECTILE_KEEP_PCT.getAsInt() / 100.0;
        for (Projectile projectile : level().getEntitiesOfClass(Projectile.class,
                getBoundingBox().inflate(PROJECTILE_SEARCH))) {
            Vec3 motion = projectile.getDeltaMovement();
            Vec3 at = projectile.position();
            // The path runs from one tick back to one tick ahead, so a fast projectile that jumps
            // over the thin wall in one step still counts. It is slowed again on every tick it
            // stays in crossing range. For example, a keep of 40% gives motion × 0.4.
            if (motion.lengthSqr() < STILL
                    || !crosses(at.subtract(motion), at.add(motion))) {
                continue;
            }
            projectile.setDeltaMovement(motion.scale(keep));
            // This makes the server send the new velocity to clients.
            projectile.hurtMarked = true;
        }
    }

    /**
     * Clears the target of every nearby mob whose line to its target the wall screens.
     */
    private void hideTargets() {
        for (Mob mob : level().getEntitiesOfClass(Mob.class,
                getBoundingBox().inflate(FormConfig.VEIL_SIGHT_REACH.get()),
                seer -> seer.getTarget() != null)) {
            if (screens(mob, mob.getTarget())) {
                mob.setTarget(null);
            }
        }
    }

    private void spawnSmoke() {
        boolean faint = entityData.get(SILENT) || !isActive();
        if (Quiet.skips(faint, tickCount)) {
            return;
        }
        // For example, width 5 and height 3 give 15 × 0.5 = 7.5, which rounds to 8. Faint smoke
        // draws one particle, and a full veil draws at least 2.
        int count = faint ? 1 : Math.max(2, Math.round(width() * height() * SMOKE_PER_BLOCK));
        int color = entityData.get(COLOR);
        Vec3 across = tangent();
        Vec3 through = normal();
        for (int i = 0; i < count; i++) {
            Vec3 at = position()
                    .add(across.scale((random.nextDouble() - 0.5) * width()))
                    .add(through.scale((random.nextDouble() - 0.5) * depth()))
                    .add(0.0, random.nextDouble() * height(), 0.0);
            // Particles drift slightly upward.
            level().addParticle(ModParticles.noteSmoke(color), at.x, at.y, at.z, 0.0, 0.004, 0.0);
        }
    }
}
