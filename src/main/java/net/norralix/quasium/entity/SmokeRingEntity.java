package net.norralix.quasium.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.page.form.PageRingFlight;
import net.norralix.quasium.magic.page.form.Quiet;
import net.norralix.quasium.particle.ModParticles;

import org.jetbrains.annotations.Nullable;

/**
 * Every flying ring form in one entity. The kind is synced so the client draws the right shape; an anchored
 * ring is drawn around the entity it follows.
 *
 * <p>Server behaviour by kind: trick flies inertly, step/trap fly one block path, shield follows its
 * owner, page runs {@link PageRingFlight}, portal flies to open a pair. The client tick is one generic particle
 * ring whose radius/plane/anchor follow the kind.
 */
public class SmokeRingEntity extends Entity {
    /**
     * The ordinal is synced as a byte and read back with Kind.values(), so add new kinds only at
     * the end; reordering changes what clients draw.
     */
    public enum Kind { TRICK, SHIELD, TRAP, PORTAL, STEP, PAGE }

    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(SmokeRingEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.defineId(SmokeRingEntity.class, EntityDataSerializers.BYTE);
    /** True once a ring has stopped flying: a shield, or a portal that has arrived. */
    private static final EntityDataAccessor<Boolean> SETTLED =
            SynchedEntityData.defineId(SmokeRingEntity.class, EntityDataSerializers.BOOLEAN);
    /** Entity id the ring tracks for its anchor; -1 means it is drawn at its own position. */
    private static final EntityDataAccessor<Integer> ANCHOR =
            SynchedEntityData.defineId(SmokeRingEntity.class, EntityDataSerializers.BOOLEAN == null ? null : EntityDataSerializers.INT);
    /** Quiet-cast flag: a quiet cast draws its ring particles on fewer ticks. */
    private static final EntityDataAccessor<Boolean> SILENT =
            SynchedEntityData.defineId(SmokeRingEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * The one portal currently waiting for its pair, per player. The next portal cast pairs with it;
     * the one after starts a new pair. Server-only and never saved.
     */
    private static final Map<UUID, SmokeRingEntity> OPEN_PORTALS = new HashMap<>();

    /** Trick rings last 100 ticks (~5 s). */
    private static final int TRICK_LIFETIME = 100;
    /**
     * Velocity is multiplied by this every tick. A trick launched at 0.35 covers about 0.35 / 0.07
     * = 5 blocks in total and is nearly still when its 100 ticks end.
     */
    private static final float TRICK_DRAG = 0.93f;
    /** How close a lens ring must be to a segment or point to count as touching it. */
    private static final double LENS_REACH = 0.9;

    /**
     * Null on the client and never saved; a server ring with no live owner discards itself on its
     * next tick.
     */
    @Nullable
    private ServerPlayer owner;
    private float power = 1.0f;
    private double maxDistance;
    private double traveled;
    /**
     * Counted down only by trick, shield and settled portal rings. Step, trap and flying portals
     * end by distance or collision instead.
     */
    private int lifetime = TRICK_LIFETIME;
    private int rootTicks;
    /**
     * Ticks of spell cooldown, applied once when a portal pair forms.
     */
    private int pairCooldown;
    @Nullable
    private ResourceLocation spellId;
    /** The other portal of a bound pair, once one exists. */
    @Nullable
    private SmokeRingEntity partner;
    /**
     * Only set for PAGE rings; a PAGE ring without it discards itself on its first server tick.
     */
    @Nullable
    private PageRingFlight pageFlight;
    /** Per-entity teleport cooldown, game-time based: a traveller cannot bounce back through the exit ring. */
    private final Map<UUID, Long> teleportReadyAt = new HashMap<>();

    public SmokeRingEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
        this.noPhysics = true; // rings pass through blocks while drifting; spell logic decides what they do
    }

    /**
     * Builds the ring 0.6 ahead of the eyes and 0.15 below them, but does not add it to the level.
     * Velocity is direction × speed, so a unit direction makes speed mean blocks per tick.
     */
    private static SmokeRingEntity create(ServerPlayer owner, Kind kind, int color, float speed, Vec3 direction) {
        SmokeRingEntity ring = new SmokeRingEntity(ModEntityTypes.SMOKE_RING.get(), owner.level());
        ring.owner = owner;
        ring.entityData.set(KIND, (byte) kind.ordinal());
        ring.entityData.set(COLOR, color);
        ring.setPos(owner.getEyePosition().add(direction.scale(0.6)).subtract(0.0, 0.15, 0.0));
        ring.setDeltaMovement(direction.scale(speed));
        ring.face(direction);
        return ring;
    }

    /** A casual trick ring: flies inertly, then despawns. No spell behaviour. */
    public static SmokeRingEntity trick(ServerPlayer owner, boolean perfect) {
        // A perfect trick is pure white; otherwise it is light grey.
        SmokeRingEntity ring = create(owner, Kind.TRICK, perfect ? 0xFFFFFF : 0xD8D8D8, 0.35f, owner.getLookAngle());
        ring.lifetime = TRICK_LIFETIME;
        return ring;
    }

    /** A spell-backed ring from an air cast — behaviour params from the spell, power/speed from the cast. */
    public static SmokeRingEntity fromSpell(CastContext ctx) {
        // Any other action name, including an unknown one, becomes a STEP ring.
        Kind kind = switch (ctx.spell().action()) {
            case "shield" -> Kind.SHIELD;
            case "trap" -> Kind.TRAP;
            case "portal" -> Kind.PORTAL;
            case "page" -> Kind.PAGE;
            default -> Kind.STEP;
        };
        SmokeRingEntity ring = create(ctx.caster(), kind, ctx.spell().color(),
                ctx.param("speed", 1.0f), ctx.direction());
        ring.power = ctx.power();
        ring.maxDistance = ctx.param("range", 16.0f);
        ring.lifetime = ctx.scaledTicks("duration", 10.0f);
        ring.rootTicks = ctx.scaledTicks("root_seconds", 3.0f);
        ring.spellId = ctx.spellId();
        ring.pairCooldown = ctx.spell().ticks("pair_cooldown", 60.0f);
        ring.entityData.set(SILENT, Quiet.of(ctx));
        if (kind == Kind.PAGE) {
            ring.pageFlight = new PageRingFlight(ctx, ctx.caster());
        }
        // A shield never flies. It is settled at once and anchored to the caster's entity id so
        // clients draw it around the caster.
        if (kind == Kind.SHIELD) {
            ring.settle();
            ring.entityData.set(ANCHOR, ctx.caster().getId());
        }
        return ring;
    }

    /** Orient the ring's plane perpendicular to {@code direction}. */
    public void face(Vec3 direction) {
        // Yaw is 0° facing +z and -90° facing +x. The pitch input is clamped because rounding can
        // push a vertical unit vector's y just past ±1, where asin gives NaN.
        setYRot((float) Math.toDegrees(Math.atan2(-direction.x, direction.z)));
        setXRot((float) Math.toDegrees(-Math.asin(Math.max(-1.0, Math.min(1.0, direction.y)))));
    }

    public Kind kind() {
        // An out-of-range synced byte would throw here.
        return Kind.values()[entityData.get(KIND)];
    }

    public boolean isSettled() {
        return entityData.get(SETTLED);
    }

    private void settle() {
        entityData.set(SETTLED, true);
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(COLOR, 0xDDDDDD);
        builder.define(KIND, (byte) 0);
        builder.define(SETTLED, false);
        builder.define(ANCHOR, -1);
        builder.define(SILENT, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            clientTick();
            return;
        }
        if (owner == null || owner.isRemoved()) {
            discard(); // a ring outliving its caster has nothing left to follow
            return;
        }
        switch (kind()) {
            case TRICK -> tickTrick();
            case SHIELD -> tickShield();
            case TRAP -> tickFlight(this::onTrapStop);
            case PORTAL -> tickPortal();
            case STEP -> tickFlight(this::onStepStop);
            case PAGE -> {
                if (pageFlight == null || !pageFlight.tick(this)) {
                    discard(); // no flight, or the flight has ended
                }
            }
        }
    }

    // ---------------------------------------------------------------- trick: inert

    private void tickTrick() {
        // Position advances before drag, so the first tick moves at the full launch speed.
        setPos(position().add(getDeltaMovement()));
        setDeltaMovement(getDeltaMovement().scale(TRICK_DRAG));
        if (--lifetime <= 0) {
            discard();
        }
    }

    // ---------------------------------------------------------------- shield: settled anchor

    private void tickShield() {
        // A shield follows its owner at chest height and eats incoming projectiles, each costing lifetime.
        setPos(owner.position().add(0.0, owner.getBbHeight() * 0.55, 0.0));
        // The caster's own projectiles pass through. Each one eaten costs 20 ticks, and lifetime
        // may go negative; the shield is then discarded later in the same tick.
        for (Projectile projectile : this.level().getEntitiesOfClass(Projectile.class,
                owner.getBoundingBox().inflate(SHIELD_REACH), p -> p.getOwner() != owner)) {
            ((ServerLevel) this.level()).sendParticles(ParticleTypes.POOF,
                    projectile.getX(), projectile.getY(), projectile.getZ(), 6, 0.1, 0.1, 0.1, 0.02);
            projectile.discard();
            lifetime -= SHIELD_BREAK_TICKS;
        }
        if (--lifetime <= 0) {
            discard();
        }
    }

    private static final double SHIELD_REACH = 2.5;
    private static final int SHIELD_BREAK_TICKS = 20;

    // ---------------------------------------------------------------- step + trap: one-block path

    private void tickFlight(Runnable onStop) {
        // Only block colliders are tested and fluids are ignored, so a flying ring passes through
        // water.
        Vec3 next = position().add(getDeltaMovement());
        BlockHitResult wall = this.level().clip(new ClipContext(position(), next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The victim is taken from the ring's current box before it moves, and is the first entity
        // the level returns, not necessarily the nearest.
        LivingEntity victim = firstVictim();
        boolean blocked = wall.getType() != HitResult.Type.MISS;

        // Stop on whichever comes first along the path: a wall or a victim.
        setPos(blocked ? wall.getLocation().subtract(getDeltaMovement().normalize().scale(0.4)) : next);
        // A blocked ring is placed 0.4 short of the hit point along its flight, but the full step
        // length still counts toward maxDistance.
        traveled += getDeltaMovement().length();

        // A trap that hits a victim roots it. A trap stopping on a wall or at range just vanishes.
        // For a step ring, a victim is simply one more stop.
        if (kind() == Kind.TRAP && victim != null) {
            root(victim);
            discard();
        } else if (blocked || victim != null || traveled >= maxDistance) {
            onStop.run();
        }
    }

    @Nullable
    private LivingEntity firstVictim() {
        return this.level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.6),
                        e -> e.isAlive() && e != owner && !e.isSpectator())
                .stream().findFirst().orElse(null);
    }

    /** Holds the target in place with heavy slowness; bosses are held for only 20 ticks. */
    private void root(LivingEntity target) {
        // Slowness amplifier 6 is level VII, with visible particles. Bosses get 20 ticks whatever
        // rootTicks is.
        int ticks = target.getType().is(Tags.EntityTypes.BOSSES) ? 20 : rootTicks;
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 6, false, true));
        if (target instanceof Mob mob) {
            // Stopping navigation drops the mob's current path so it does not keep pushing against
            // the slowness.
            mob.getNavigation().stop();
        }
        // Note-coloured wisps around the rooted target.
        ((ServerLevel) this.level()).sendParticles(ModParticles.noteSmoke(entityData.get(COLOR)),
                target.getX(), target.getY(0.3), target.getZ(), 16,
                target.getBbWidth() / 2.0F, 0.2, target.getBbWidth() / 2.0F, 0.0);
    }

    private void onTrapStop() {
        discard(); // the hook rides back empty
    }

    private void onStepStop() {
        // Land on the ring, or up to three blocks above it where there is room, and move the caster there.
        BlockPos feet = BlockPos.containing(position());
        // Checks the feet block and the block above for collision. After three lifts the caster is
        // placed at the last position without a further check.
        for (int lift = 0; lift < 3 && !fitsAt(feet); lift++) {
            feet = feet.above();
        }
        // x and z keep the ring's exact position; only y is snapped to the block.
        owner.teleportTo(position().x, feet.getY(), position().z);
        // Clears fall distance gathered before the step, so landing does not deal damage.
        owner.resetFallDistance();
        ((ServerLevel) this.level()).sendParticles(ParticleTypes.POOF,
                position().x, feet.getY() + 1, position().z, 20, 0.4, 0.6, 0.4, 0.02);
        SmokecraftTrigger.fire(owner, "smoke_step");
        discard();
    }

    private boolean fitsAt(BlockPos feet) {
        return this.level().getBlockState(feet).getCollisionShape(this.level(), feet).isEmpty()
                && this.level().getBlockState(feet.above()).getCollisionShape(this.level(), feet.above()).isEmpty();
    }

    // ---------------------------------------------------------------- portal pair

    private void tickPortal() {
        // An unsettled portal flies like a step ring and does not spend lifetime until it settles.
        if (!isSettled()) {
            tickFlight(this::openPortal);
            return;
        }
        // Bound pair: anything that walks (or falls) into one teleports to the other, with a game-time
        // cooldown per entity so stepping back through the exit ring does not loop.
        if (partner != null && partner.isAlive()) {
            // The exit end refuses this traveller for 40 ticks (2 s).
            long now = this.level().getGameTime();
            for (LivingEntity traveller : this.level().getEntitiesOfClass(LivingEntity.class,
                    new AABB(position(), position()).inflate(0.9), LivingEntity::isAlive)) {
                // A traveller with no entry defaults to 0, so it is always ready.
                if (now < teleportReadyAt.getOrDefault(traveller.getUUID(), 0L)) {
                    continue;
                }
                // Both ends tick, so the exit end must know the cooldown — else it would send the
                // traveller straight back.
                partner.teleportReadyAt.put(traveller.getUUID(), now + 40L);
                Vec3 exit = partner.position();
                // Lowering by half the height puts the traveller's middle on the exit ring's
                // centre.
                traveller.teleportTo(exit.x, exit.y - traveller.getBbHeight() / 2.0F, exit.z);
                traveller.resetFallDistance();
            }
        }
        // A settled portal expires by lifetime whether or not it has a partner.
        if (--lifetime <= 0) {
            discard();
        }
    }

    private void openPortal() {
        settle();
        SmokeRingEntity waiting = OPEN_PORTALS.get(owner.getUUID());
        // A waiting portal that is dead, already paired or this same ring cannot pair, so this one
        // replaces it as the waiting half.
        if (waiting == null || !waiting.isAlive() || waiting.partner != null || waiting == this) {
            OPEN_PORTALS.put(owner.getUUID(), this); // become the waiting half
            return;
        }
        // A pair: link both ends, then start the spell's cooldown once for the pair.
        waiting.partner = this;
        this.partner = waiting;
        OPEN_PORTALS.remove(owner.getUUID());
        SmokecraftTrigger.fire(owner, "portal_pair");
        if (spellId != null) {
            // The cooldown starts only when the second portal lands; the first one costs none.
            SmokeCasting.setCooldown(owner, spellId, pairCooldown);
        }
    }

    // ---------------------------------------------------------------- smoke lense blocking

    /**
     * Whether any smoke lens of {@code caster} lies within reach of the segment {@code from→to}.
     * Scans only the swept corridor.
     */
    public static boolean lensOnSegment(Level level, ServerPlayer caster, Vec3 from, Vec3 to) {
        // The box is a coarse pre-filter, padded by 1.0 to exceed LENS_REACH. The exact segment
        // distance decides.
        for (SmokeRingEntity ring : level.getEntitiesOfClass(SmokeRingEntity.class,
                new AABB(from, to).inflate(1.0),
                r -> r.owner == caster && r.isLens())) {
            if (distanceToSegment(ring.position(), from, to) <= LENS_REACH) {
                return true;
            }
        }
        return false;
    }

    /** Whether a point lies within reach of any smoke lens of {@code caster}. */
    public static boolean lensAt(Level level, Vec3 point, @Nullable ServerPlayer caster) {
        if (caster == null) {
            return false;
        }
        // This is a box test against each ring's bounding box, not a distance check, so diagonal
        // reach exceeds LENS_REACH.
        return !level.getEntitiesOfClass(SmokeRingEntity.class,
                new AABB(point, point).inflate(LENS_REACH),
                r -> r.owner == caster && r.isLens()).isEmpty();
    }

    /**
     * Only trick and page rings act as lenses.
     */
    private boolean isLens() {
        return kind() == Kind.TRICK || kind() == Kind.PAGE;
    }

    /**
     * Projects the point onto the segment and clamps to the ends. For a segment from (0,0,0) to
     * (4,0,0): the point (1,1,0) gives t = 0.25 and distance 1; the point (-2,0,0) clamps to t = 0
     * and distance 2.
     */
    static double distanceToSegment(Vec3 point, Vec3 from, Vec3 to) {
        Vec3 segment = to.subtract(from);
        double lengthSqr = segment.lengthSqr();
        // A segment shorter than about 0.001 blocks is treated as a point, avoiding division by
        // near zero.
        if (lengthSqr < 1.0e-6) {
            return point.distanceTo(from);
        }
        double t = Math.max(0.0, Math.min(1.0, point.subtract(from).dot(segment) / lengthSqr));
        return point.distanceTo(from.add(segment.scale(t)));
    }

    // ---------------------------------------------------------------- client: one sprite ring

    private void clientTick() {
        if (Quiet.skips(entityData.get(SILENT), tickCount)) {
            return;
        }
        int color = entityData.get(COLOR);
        // Resolve the anchor each tick — an anchored ring follows its entity, others use their own position.
        Entity anchor = this.level().getEntity(entityData.get(ANCHOR));
        Vec3 center = anchor != null
                ? anchor.position().add(0.0, anchor.getBbHeight() * 0.55, 0.0)
                : position();

        // A flying ring ignores any anchor and is drawn one step ahead of its position.
        if (!isSettled()) {
            center = position().add(getDeltaMovement()); // lead slightly along the flight path
        }

        // A shield uses a vertical axis, giving a horizontal ring around its anchor. Other kinds
        // lie perpendicular to the facing set by face().
        Vec3 axis = kind() == Kind.SHIELD ? new Vec3(0, 1, 0) : Vec3.directionFromRotation(getXRot(), getYRot());
        // The helper must not be parallel to the axis; a near-zero cross product would collapse
        // the ring to a point.
        Vec3 helper = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = axis.cross(helper).normalize();
        Vec3 v = axis.cross(u).normalize();

        double radius = switch (kind()) {
            case SHIELD -> 1.2;
            case PORTAL -> isSettled() ? 0.9 : 0.45;
            default -> 0.45;
        };
        int points = kind() == Kind.TRICK ? 6 : 10;
        // At 0.35 radians per tick, a full turn takes about 18 ticks.
        double phase = tickCount * 0.35;
        for (int i = 0; i < points; i++) {
            double angle = phase + (Math.PI * 2 * i) / points;
            Vec3 at = center.add(u.scale(Math.cos(angle) * radius)).add(v.scale(Math.sin(angle) * radius));
            this.level().addParticle(ModParticles.noteSmoke(color), at.x, at.y, at.z, 0.0, 0.002, 0.0);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }

    /**
     * Rings are never written to disk, so they vanish on chunk unload or restart.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * Ignores all damage.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }
}
