package net.norralix.quasium.mind.overdose;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * The Smoke Phantom.
 *
 * <p>It haunts a player at overdose stage 2 or higher, circling them and draining their kaif while
 * close, and may leave a bottle of delirium when killed.
 */
public class SmokePhantom extends FlyingMob {
    /** The essence type of the bottle the phantom drops. */
    public static final String DELIRIUM = "delirium";

    /** How far out the phantom circles its haunted player. */
    private static final double ORBIT = 2.4;

    /** Top flight speed per tick. */
    private static final double SPEED = 0.35;

    /** The player this phantom haunts, saved with the entity. */
    @Nullable
    private UUID haunted;

    /** Where on the orbit this phantom started, so two phantoms never circle in lockstep. */
    private float phase;

    public SmokePhantom(EntityType<? extends SmokePhantom> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.phase = this.random.nextFloat() * 6.283F;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return FlyingMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0)
                .add(Attributes.FLYING_SPEED, 0.6);
    }

    /** A phantom haunting this player, spawned a few blocks out just above eye level. */
    public static SmokePhantom near(ServerPlayer player) {
        SmokePhantom phantom = new SmokePhantom(MindRegistry.SMOKE_PHANTOM.get(), player.level());
        phantom.haunted = player.getUUID();
        double angle = player.getRandom().nextDouble() * Math.PI * 2;
        double distance = 4 + player.getRandom().nextDouble() * 4;
        phantom.moveTo(player.getX() + Math.cos(angle) * distance, player.getEyeY() + 1,
                player.getZ() + Math.sin(angle) * distance,
                player.getRandom().nextFloat() * 360, 0);
        // Health comes from the config rather than the registered attribute defaults.
        float health = MindConfig.PHANTOM_HEALTH.getAsInt();
        phantom.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        phantom.setHealth(health);
        return phantom;
    }

    /** Whether this phantom is after the given player. */
    public boolean haunts(Player player) {
        return player.getUUID().equals(this.haunted);
    }

    @Override
    protected void customServerAiStep() {
        Player target = this.haunted == null ? null : this.level().getPlayerByUUID(this.haunted);
        if (target == null || !target.isAlive() || PlayerOverdoseData.stage(target) < 2) {
            this.dissolve();
            return;
        }

        // Orbit around the player's head, steering gently instead of warping onto the goal point.
        float angle = this.phase + this.tickCount * 0.06F;
        Vec3 goal = target.getEyePosition().add(Math.cos(angle) * ORBIT,
                0.4 + Math.sin(this.tickCount * 0.05F) * 0.4, Math.sin(angle) * ORBIT);
        Vec3 pull = goal.subtract(this.position()).scale(0.08);
        Vec3 movement = this.getDeltaMovement().add(pull);
        if (movement.length() > SPEED) {
            movement = movement.normalize().scale(SPEED);
        }
        this.setDeltaMovement(movement);
        this.getLookControl().setLookAt(target);
        this.setYRot((float) (Math.atan2(movement.z, movement.x) * 180 / Math.PI) - 90);
        this.yBodyRot = this.getYRot();

        // The visible drain: kaif peeled off once a second while he is close enough to feel.
        int radius = MindConfig.PHANTOM_STEAL_RADIUS.getAsInt();
        if (this.tickCount % 20 == 0 && this.distanceToSqr(target) <= radius * radius) {
            PlayerKaifData.subtractKaif(target, MindConfig.PHANTOM_STEAL_PER_SECOND.getAsInt());
        }
    }

    // Any damaging hit from a player is raised to at least his full health.
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.getEntity() instanceof Player && amount > 0) {
            amount = Math.max(amount, this.getHealth());
        }
        return super.hurt(source, amount);
    }

    // Fires the kill advancement for a player killer and drops a delirium bottle by chance.
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        if (source.getEntity() instanceof ServerPlayer killer) {
            SmokecraftTrigger.fire(killer, "smoke_phantom");
        }
        if (this.random.nextInt(100) < MindConfig.PHANTOM_DROP_CHANCE_PCT.getAsInt()) {
            this.spawnAtLocation(EssenceBottleItem.of(DELIRIUM, MindConfig.PHANTOM_DROP_ML.getAsInt()));
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        puff();
    }

    /** Vanishes once its player is gone, dead, or below overdose stage 2. */
    private void dissolve() {
        puff();
        this.discard();
    }

    /** Smoke to punctuate a death or a dissolve, shared so the two leave the same way. */
    private void puff() {
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY(0.5), this.getZ(), 14, 0.3, 0.2, 0.3, 0.02);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PHANTOM_AMBIENT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PHANTOM_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.55F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (this.haunted != null) {
            tag.putUUID("Haunted", this.haunted);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.haunted = tag.hasUUID("Haunted") ? tag.getUUID("Haunted") : null;
    }
}
