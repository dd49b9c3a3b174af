/*
 * Carries a spell's effect through the world as a non-physical entity in one of two forms: a short
 * cone that grows as it flies, or a thrown cloud that settles and then acts on whatever is inside
 * it. The factories cone and cloud set it up through launch, copying caster, spell, power, color
 * and the quiet flag from a CastContext. On the server, each tick rebuilds a CastContext from the
 * stored spell id and routes to tickCone or tickCloud. The client only moves unsettled smoke and
 * spawns particles from the synced color, radius, settled, lurking and silent values.
 */
package net.norralix.quasium.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.SpellAction;
import net.norralix.quasium.magic.SpellActions;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.magic.Spells;
import net.norralix.quasium.magic.page.form.Lurk;
import net.norralix.quasium.magic.page.form.Quiet;
import net.norralix.quasium.particle.ModParticles;

import org.jetbrains.annotations.Nullable;

public class SmokeCastEntity extends Entity {

    /**
     * These values are synced because the client-side tick and spawnSmoke read them; the
     * server-only fields below never reach the client.
     */
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData
            .defineId(SmokeCastEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData
            .defineId(SmokeCastEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> SETTLED = SynchedEntityData
            .defineId(SmokeCastEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LURKING = SynchedEntityData
            .defineId(SmokeCastEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> SILENT = SynchedEntityData
            .defineId(SmokeCastEntity.class, EntityDataSerializers.BOOLEAN);

    private static final float CONE_START_RADIUS = 0.4f;
    private static final int CONE_LIFETIME = 10;
    private static final float CLOUD_SPEED = 0.9f;
    private static final int CLOUD_TICK_INTERVAL = 5;
    private static final float DORMANT_RADIUS = 0.4f;

    private @Nullable ServerPlayer owner;
    private @Nullable ResourceLocation spellId;
    private SpellForm form = SpellForm.CONE;
    private float power = 1.0f;
    private float maxRadius = 1.0f;
    /**
     * maxDistance and traveled are only used by the cloud form.
     */
    private double maxDistance;
    private double traveled;
    private int lifetime = CONE_LIFETIME;
    private int lurkTicks;
    /**
     * Makes sure the ring-lens power change is applied at most once per cast.
     */
    private boolean lensed;

    /**
     * Each entity and each block is hit at most once per cast, even though the cone overlaps them
     * on several ticks.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    private final Set<BlockPos> hitBlocks = new HashSet<>();

    public SmokeCastEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
        // With noPhysics set, the tick methods move the entity themselves and ray-clip against
        // blocks.
        this.noPhysics = true;
    }

    /**
     * Speed is length / CONE_LIFETIME, so the cone covers its length over its lifetime; the
     * defaults give 0.5 blocks per tick for 10 ticks and a maxRadius of 0.4 + 2/2 = 1.4.
     */
    public static SmokeCastEntity cone(CastContext ctx) {
        float length = ctx.param("length", 5f);
        var smoke = launch(ctx, SpellForm.CONE, length / CONE_LIFETIME);
        smoke.maxRadius = CONE_START_RADIUS + ctx.param("width", 2f) / 2;
        smoke.lifetime = CONE_LIFETIME;
        smoke.entityData.set(RADIUS, CONE_START_RADIUS);
        return smoke;
    }

    /**
     * The cloud flies at CLOUD_SPEED until it has gone the throw distance; with the default 12,
     * traveled reaches 12.6 on tick 14 and it settles there.
     */
    public static SmokeCastEntity cloud(CastContext ctx) {
        var smoke = launch(ctx, SpellForm.CLOUD, CLOUD_SPEED);
        smoke.maxDistance = ctx.param("throw", 12f);
        smoke.maxRadius = ctx.param("radius", 3f);
        smoke.lifetime = ctx.scaledTicks("duration", 10f);
        smoke.lurkTicks = Lurk.ticks(ctx);
        smoke.entityData.set(RADIUS, DORMANT_RADIUS);
        return smoke;
    }

    /**
     * Places the smoke half a block ahead of the caster's eyes and 0.2 lower, moving along the
     * cast direction. With no caster, position and motion stay at their defaults. The entity is
     * returned without being added to the level.
     */
    private static SmokeCastEntity launch(CastContext ctx, SpellForm form, float speed) {
        var caster = ctx.caster();
        var smoke = new SmokeCastEntity(ModEntityTypes.SMOKE_CAST.get(), ctx.level());
        smoke.owner = caster;
        smoke.spellId = ctx.spellId();
        smoke.form = form;
        smoke.power = ctx.power();
        smoke.entityData.set(COLOR, ctx.spell().color());
        smoke.entityData.set(SILENT, Quiet.of(ctx));
        if (caster != null) {
            Vec3 dir = ctx.direction();
            smoke.setPos(caster.getEyePosition().add(dir.scale(0.5)).subtract(0, 0.2, 0));
            smoke.setDeltaMovement(dir.scale(speed));
        }
        return smoke;
    }

    public boolean isSettled() { return entityData.get(SETTLED); }

    public float radius() { return entityData.get(RADIUS); }

    public @Nullable ResourceLocation spellId() { return spellId; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(COLOR, 0xCCCCCC);
        builder.define(RADIUS, 0.5f);
        builder.define(SETTLED, false);
        builder.define(LURKING, false);
        builder.define(SILENT, false);
    }

    @Override
    public void tick() {
        super.tick();

        // The client moves unsettled smoke by its synced motion so particles keep pace between
        // server position updates.
        if (level().isClientSide) {
            if (!isSettled()) setPos(position().add(getDeltaMovement()));
            spawnSmoke();
            return;
        }

        Spell spell = Spells.get(spellId);
        SpellAction action = spell == null ? null : SpellActions.get(spell.action());
        // If the stored spell id no longer resolves to an action, the smoke removes itself.
        if (action == null || !(level() instanceof ServerLevel level)) {
            discard();
            return;
        }
        // A removed owner counts as no caster, so later calls see a null caster.
        ServerPlayer caster = owner != null && !owner.isRemoved() ? owner : null;
        var ctx = new CastContext(level, caster, spellId, spell, power, this);

        if (form == SpellForm.CLOUD) tickCloud(ctx, action);
        else tickCone(ctx, action);
    }

    private void tickCone(CastContext ctx, SpellAction action) {
        if (!lensed && SmokeRingEntity.lensAt(level(), position(), ctx.caster())) {
            lensed = true;
            // The config value is a percentage; for example 150 multiplies power by 1.5.
            power *= Config.RING_LENS_POWER_PCT.getAsInt() / 100f;
        }

        Vec3 move = position().add(getDeltaMovement());
        BlockHitResult hit = level().clip(new ClipContext(position(), move,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        setPos(hit.getType() == HitResult.Type.MISS ? move : hit.getLocation());

        // grow is the elapsed fraction of the lifetime, capped at 1; at tick 5 of 10 with
        // maxRadius 1.4 the radius is 0.4 + 1.0 * 0.5 = 0.9.
        float grow = Math.min(1f, (float) tickCount / lifetime);
        float radius = CONE_START_RADIUS + (maxRadius - CONE_START_RADIUS) * grow;
        entityData.set(RADIUS, radius);

        affectEntities(ctx, action, radius);
        if (action.usesBlocks(ctx)) affectBlocks(ctx, action, radius);

        // A cone that hits a block still applies its effects on that tick before it is discarded.
        if (tickCount >= lifetime || hit.getType() != HitResult.Type.MISS) discard();
    }

    private void tickCloud(CastContext ctx, SpellAction action) {
        if (!isSettled()) {
            Vec3 move = position().add(getDeltaMovement());
            BlockHitResult hit = level().clip(new ClipContext(position(), move,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // The entity contact check uses the box before this tick's move, widened by 0.4.
            boolean hitEntity = !level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(0.4), e -> e.isAlive() && !ctx.isCaster(e)).isEmpty();
            setPos(hit.getType() == HitResult.Type.MISS ? move : hit.getLocation());
            // traveled adds the full speed even when the clip cut the move short, but a block hit
            // settles the cloud anyway.
            traveled += getDeltaMovement().length();

            if (hit.getType() != HitResult.Type.MISS || hitEntity || traveled >= maxDistance) {
                entityData.set(SETTLED, true);
                // Resetting tickCount makes the lifetime count from settling rather than from
                // launch.
                entityData.set(LURKING, lurkTicks > 0);
                entityData.set(RADIUS, lurkTicks > 0 ? DORMANT_RADIUS : maxRadius);
                setDeltaMovement(Vec3.ZERO);
                tickCount = 0;
            }
            return;
        }

        if (entityData.get(LURKING)) {
            lurk(ctx);
            return;
        }

        // The interval is rounded and never below 1; for example 2.4 becomes 2, and 0.2 becomes 1,
        // which means every tick.
        int interval = Math.max(1, Math.round(ctx.param("tick_interval", 5f)));
        if (tickCount % interval == 0) {
            float radius = radius();
            // The box query is narrowed to a true sphere, measured from each entity's position to
            // the cloud's position.
            List<LivingEntity> inside = level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(radius),
                    e -> e.isAlive() && e.distanceToSqr(this) <= radius * radius);
            action.cloudTick(ctx, position(), radius, inside);
        }

        // lifetime counts from settling, or from waking when the cloud lurked first.
        if (tickCount >= lifetime) discard();
    }

    // While dormant, the cloud wakes to full size when Lurk finds a foe nearby;
    // otherwise it counts down its lurk time and disappears.
    private void lurk(CastContext ctx) {
        var foe = Lurk.foe(ctx, getBoundingBox().inflate(maxRadius), position());
        if (foe != null) {
            entityData.set(LURKING, false);
            entityData.set(RADIUS, maxRadius);
            // Waking resets tickCount, so the cloud gets its full lifetime after it wakes.
            tickCount = 0;
        } else if (--lurkTicks <= 0) {
            discard();
        }
    }

    private void affectEntities(CastContext ctx, SpellAction action, float radius) {
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(radius))) {
            if (!entity.isAlive() || ctx.isCaster(entity) || entity.isSpectator()) continue;
            // Distance is measured to the entity's box center, with half its width added to the
            // reach and its height added to the squared limit; radius 1, width 0.6, height 1.8
            // allows 1.69 + 1.8 = 3.49.
            double reach = radius + entity.getBbWidth() / 2;
            if (entity.getBoundingBox().getCenter().distanceToSqr(position()) > reach * reach + entity.getBbHeight())
                continue;
            // Set.add returns false for a UUID already hit, so hitEntity fires only once per
            // entity.
            if (hitEntities.add(entity.getUUID())) action.hitEntity(ctx, entity);
        }
    }

    private void affectBlocks(CastContext ctx, SpellAction action, float radius) {
        // The scanned cube reaches one extra block below the center so that ground under the smoke
        // is included.
        int r = (int) Math.ceil(radius);
        BlockPos center = blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r - 1, -r), center.offset(r, r, r))) {
            // Only blocks whose centers lie within radius + 0.5 are kept, which trims the cube to
            // a sphere.
            if (pos.distToCenterSqr(position()) > (radius + 0.5) * (radius + 0.5)) continue;
            // betweenClosed yields a reused mutable position, so a copy is stored and passed on.
            if (hitBlocks.add(pos.immutable())) action.hitBlock(ctx, pos.immutable());
        }
    }

    private void spawnSmoke() {
        // Lurking clouds show the same sparse smoke as silent ones.
        boolean quiet = entityData.get(SILENT) || entityData.get(LURKING);
        if (Quiet.skips(quiet, tickCount)) return;
        int color = entityData.get(COLOR);
        float radius = radius();
        // Quiet smoke emits 1 particle, settled smoke about radius squared (at least 2, so radius
        // 3 gives 9), and moving smoke 3.
        int count = quiet ? 1 : isSettled() ? Math.max(2, Math.round(radius * radius)) : 3;
        for (int i = 0; i < count; i++) {
            double ox = (random.nextDouble() * 2 - 1) * radius;
            // Settled clouds are flattened to 0.6 of their radius vertically.
            double oy = (random.nextDouble() * 2 - 1) * radius * (isSettled() ? 0.6 : 1.0);
            double oz = (random.nextDouble() * 2 - 1) * radius;
            // Moving smoke drifts at 30% of its motion, and every particle also rises slightly.
            Vec3 drift = isSettled() ? Vec3.ZERO : getDeltaMovement().scale(0.3);
            level().addParticle(
                    ModParticles.noteSmoke(color),
                    getX() + ox, getY() + oy, getZ() + oz,
                    drift.x, drift.y + 0.01, drift.z);
        }
    }

    /**
     * Nothing is written or read, which fits with shouldBeSaved returning false below.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    /**
     * Returning false ignores every damage source, so the smoke cannot be destroyed by attacks.
     */
    @Override public boolean hurt(DamageSource source, float amount) { return false; }
}
