package net.norralix.quasium.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;
import net.norralix.quasium.particle.ModParticles;

/**
 * Smoke tricks left in the world: a ghost ring, a jellyfish and a tornado. Each one discards itself after its
 * configured lifetime, is never saved, and can be inhaled away with {@link #inhale}.
 *
 * <p>The client draws each kind with particles only.
 */
public class SmokeTrickEntity extends Entity {
    /**
     * Synced as a byte ordinal and decoded with Kind.values(), so append only.
     */
    public enum Kind { GHOST, JELLYFISH, TORNADO }

    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(SmokeTrickEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.defineId(SmokeTrickEntity.class, EntityDataSerializers.BYTE);

    /** Ghost ring is placed this far in front of the player's eyes. */
    private static final double GHOST_DISTANCE = 1.4;
    /** Jellyfish launch speed along the caster's look. */
    private static final double JELLY_SPEED = 0.15;
    private static final double JELLY_DRAG = 0.9;
    /** Jellyfish sink at least this fast out of water. */
    private static final double SINK = 0.02;
    /** Per-tick drift along the facing they were launched with. */
    private static final double DRIFT = 0.01;
    /** Share of the water flow that pushes a floating jellyfish. */
    private static final double FLOW_PUSH = 0.05;

    /**
     * Server-side countdown in ticks: configured seconds × 20, so 10 s becomes 200.
     */
    private int lifetime;
    /**
     * Only jellyfish set this; it stays zero for other kinds.
     */
    private Vec3 drift = Vec3.ZERO;

    public SmokeTrickEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
        this.noPhysics = true;
    }

    /**
     * Returns an entity not yet added to the level. No owner is kept.
     */
    private static SmokeTrickEntity create(ServerPlayer owner, Kind kind, int color, Vec3 at, int seconds) {
        SmokeTrickEntity trick = new SmokeTrickEntity(ModEntityTypes.SMOKE_TRICK.get(), owner.level());
        trick.entityData.set(KIND, (byte) kind.ordinal());
        trick.entityData.set(COLOR, color);
        // Lifetime in ticks.
        trick.lifetime = seconds * 20;
        trick.setPos(at);
        return trick;
    }

    /** Ghost ring: hangs ahead of the player's eyes along their look. */
    public static SmokeTrickEntity ghost(ServerPlayer owner, int color) {
        return create(owner, Kind.GHOST, color,
                owner.getEyePosition().add(owner.getLookAngle().scale(GHOST_DISTANCE)),
                Config.TRICK_GHOST_SEC.getAsInt());
    }

    /** Jellyfish: launched along the caster's look, drifting along their facing. */
    public static SmokeTrickEntity jellyfish(ServerPlayer owner, boolean perfect) {
        Vec3 look = owner.getLookAngle();
        SmokeTrickEntity jelly = create(owner, Kind.JELLYFISH, perfect ? 0xFFFFFF : 0xD8D8D8,
                owner.getEyePosition().add(look.scale(0.6)),
                Config.TRICK_JELLYFISH_SEC.getAsInt());
        jelly.setDeltaMovement(look.scale(JELLY_SPEED));
        // Pitch 0 keeps the drift level even when launched looking up or down. At 0.01 per tick,
        // that is 0.2 blocks per second.
        jelly.drift = Vec3.directionFromRotation(0.0f, owner.getYRot()).scale(DRIFT);
        return jelly;
    }

    /** Tornado: spins in place at {@code table}. */
    public static SmokeTrickEntity tornado(ServerPlayer owner, Vec3 table, int color) {
        return create(owner, Kind.TORNADO, color, table, Config.TRICK_TORNADO_SEC.getAsInt());
    }

    public Kind kind() {
        return Kind.values()[entityData.get(KIND)];
    }

    // ---------------------------------------------------------------- interactions

    /**
     * The trick is drawn into the smoker's mouth: smoke is sent along the path from the trick to the mouth,
     * then the trick is discarded.
     */
    public void inhale(ServerPlayer smoker) {
        // Aims 0.1 below the eyes. Seven points from trick (step 0) to mouth (step 6), two
        // particles each, make 14.
        Vec3 path = smoker.getEyePosition().subtract(0.0, 0.1, 0.0).subtract(position());
        var smoke = ModParticles.noteSmoke(entityData.get(COLOR));
        for (int step = 0; step <= 6; step++) {
            Vec3 at = position().add(path.scale(step / 6.0));
            ((ServerLevel) this.level()).sendParticles(smoke, at.x, at.y, at.z, 2, 0.04, 0.04, 0.04, 0.0);
        }
        // The ServerLevel cast above means this may only run on the server.
        discard();
    }

    // ---------------------------------------------------------------- tick

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(COLOR, 0xDDDDDD);
        builder.define(KIND, (byte) 0);
    }

    @Override
    public void tick() {
        super.tick();
        // The client only draws. Lifetime is counted on the server, and removal follows the
        // server's discard.
        if (this.level().isClientSide) {
            puff(ModParticles.noteSmoke(entityData.get(COLOR)));
            return;
        }
        // Pre-decrement: a 200-tick lifetime is discarded on the 200th server tick.
        if (--lifetime <= 0) {
            discard();
            return;
        }
        // Ghost and tornado never move after spawning.
        if (kind() == Kind.JELLYFISH) {
            swim();
        }
    }

    /**
     * In water, float at the surface and ride the flow plus the launch drift. Out of water, slow down and
     * sink, stopping short of solid blocks.
     */
    private void swim() {
        BlockPos at = blockPosition();
        FluidState water = this.level().getFluidState(at);
        if (water.is(FluidTags.WATER)) {
            // In water, y snaps to the fluid surface of the current block and launch motion is not
            // applied. The stored motion is left untouched and resumes once the jellyfish leaves
            // water.
            Vec3 push = water.getFlow(this.level(), at).scale(FLOW_PUSH).add(drift);
            setPos(getX() + push.x, at.getY() + water.getHeight(this.level(), at), getZ() + push.z);
            return;
        }
        Vec3 motion = getDeltaMovement().scale(JELLY_DRAG);
        // Sinking is forced at once. A jellyfish launched upward at y 0.15 drags to 0.135, which
        // this caps to -0.02 on the first tick out of water.
        motion = new Vec3(motion.x, Math.min(motion.y, -SINK), motion.z);
        BlockPos next = BlockPos.containing(position().add(motion));
        // Only the block at the next position is tested. Any collision there stops all motion,
        // horizontal included.
        if (!this.level().getBlockState(next).getCollisionShape(this.level(), next).isEmpty()) {
            motion = Vec3.ZERO;
        }
        setDeltaMovement(motion);
        setPos(position().add(motion));
    }

    // ---------------------------------------------------------------- client art

    private void puff(ColorParticleOption smoke) {
        double phase = tickCount * 0.25;
        switch (kind()) {
            case GHOST -> {
                for (int i = 0; i < 6; i++) {
                    this.level().addParticle(smoke, getX() + this.random.nextGaussian() * 0.1,
                            getY() + this.random.nextGaussian() * 0.1, getZ() + this.random.nextGaussian() * 0.1,
                            0.0, 0.002, 0.0);
                }
            }
            case JELLYFISH -> {
                // A bell of smoke with wisps hanging below it.
                double bell = 0.30 + 0.05 * Math.sin(phase);
                for (int i = 0; i < 6; i++) {
                    // Six spokes π/3 apart make a full circle. The bell radius breathes between
                    // 0.25 and 0.35.
                    double angle = phase * 0.3 + (Math.PI * i) / 3.0;
                    double x = Math.cos(angle), z = Math.sin(angle);
                    this.level().addParticle(smoke, getX() + x * bell, getY(), getZ() + z * bell, 0.0, 0.002, 0.0);
                    double sway = Math.sin(phase + i) * 0.05;
                    // Wisps hang 0.25 to 0.6 below the bell.
                    this.level().addParticle(smoke, getX() + x * 0.15 + sway,
                            getY() - 0.25 - this.random.nextDouble() * 0.35, getZ() + z * 0.15 + sway,
                            0.0, -0.01, 0.0);
                }
            }
            case TORNADO -> {
                // Widening spiral climbing the column, narrower at the bottom.
                for (int i = 0; i < 10; i++) {
                    // Points climb from 0 to 1.08 blocks, and the radius widens from 0.06 to
                    // 0.384. Each particle's velocity is tangent to the spiral.
                    double height = i * 0.12;
                    double radius = 0.06 + height * 0.3;
                    double angle = phase * 2.0 + i * 0.8;
                    this.level().addParticle(smoke, getX() + Math.cos(angle) * radius, getY() + height,
                            getZ() + Math.sin(angle) * radius, -Math.sin(angle) * 0.03, 0.01, Math.cos(angle) * 0.03);
                }
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }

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
}
