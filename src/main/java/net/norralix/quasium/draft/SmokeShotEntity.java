/*
 * Defines the projectile a smoke cannon fires: it flies without gravity, leaves a smoke trail on
 * the client and is removed on the server after LIFETIME ticks or on its first hit. Hitting a
 * living entity deals smoke magic damage from Config.CANNON_DAMAGE. If the damage lands and the
 * target survives, it also adds poison lasting Config.CANNON_POISON_SECONDS seconds. The owner
 * UUID passed in by the cannon serves two checks: the owner cannot be hit, and when a shot kills a
 * Mob while the owner is online, the cannon_kill advancement trigger fires for that player.
 */
package net.norralix.quasium.draft;

import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.particle.ModParticles;

import org.jetbrains.annotations.Nullable;

/** The smoke cannon's ash shot: flies straight, poisons what it hits and burns out after {@link #LIFETIME} ticks. */
public class SmokeShotEntity extends ThrowableProjectile {

    /**
     * At 20 ticks a second, 60 ticks gives each shot three seconds of flight.
     */
    private static final int LIFETIME = 60;
    /**
     * COLOR is passed to noteSmoke for both the flight trail and the impact burst, so the two
     * match.
     */
    private static final int COLOR = 0x777777;

    /** The player who placed the cannon; credited with kills while online. */
    private @Nullable UUID owner;

    /**
     * This form is the one an EntityType factory calls. It leaves owner null, so such a shot can
     * hit anyone and credits no one.
     */
    public SmokeShotEntity(EntityType<? extends SmokeShotEntity> type, Level level) {
        super(type, level);
    }

    public SmokeShotEntity(Level level, Vec3 position, @Nullable UUID owner) {
        // The shot starts at the given position with no velocity; the caller must set a direction
        // and speed before it flies.
        super(ForgeBlocks.SMOKE_SHOT.get(), position.x, position.y, position.z, level);
        this.owner = owner;
    }

    /**
     * The shot needs no synced data beyond what the parent class defines, so nothing is added
     * here.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        // Zero gravity keeps the flight straight along the launch velocity.
        return 0.0D;
    }

    @Override
    public void tick() {
        // super.tick moves the shot and checks for collisions, which may already discard it
        // through onHit before the code below runs.
        super.tick();
        // Particles come only from the client copy. Expiry is left to the server, whose removal
        // then reaches the clients.
        if (this.level().isClientSide) {
            this.level().addParticle(ModParticles.noteSmoke(COLOR), this.getX(), this.getY(), this.getZ(), 0.0D, 0.01D, 0.0D);
        } else if (this.tickCount > LIFETIME) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Damage is dealt only on the server and only to living targets. Other entities still end
        // the shot through onHit.
        if (this.level().isClientSide || !(result.getEntity() instanceof LivingEntity target)) return;
        // Alive is captured before the damage, so a kill is recognised only when this very hit
        // takes the target from alive to dead.
        boolean alive = target.isAlive();
        // hurt returns false when the damage does not apply, for example against an invulnerable
        // target, and then neither poison nor the kill trigger follows.
        if (!target.hurt(this.damageSources().source(CastContext.SMOKE_MAGIC, this), Config.CANNON_DAMAGE.getAsInt())) return;
        int seconds = Config.CANNON_POISON_SECONDS.getAsInt();
        if (seconds > 0 && target.isAlive()) target.addEffect(new MobEffectInstance(MobEffects.POISON, seconds * 20, 0), this);
        if (alive && !target.isAlive() && target instanceof Mob && owner != null
                && this.level().getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer person) {
            SmokecraftTrigger.fire(person, "cannon_kill");
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // The owner can never be hit by their own cannon's shots. With no owner, the parent's
        // rules alone decide.
        return super.canHitEntity(target) && !(owner != null && owner.equals(target.getUUID()));
    }

    @Override
    protected void onHit(HitResult result) {
        // super runs first so onHitEntity can apply damage before the shot is discarded.
        super.onHit(result);
        // Only the server sends the burst, which sendParticles passes on to nearby clients, and
        // only the server removes the shot, on any hit, block or entity.
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ModParticles.noteSmoke(COLOR), this.getX(), this.getY(), this.getZ(), 6, 0.15D, 0.15D, 0.15D, 0.01D);
            this.discard();
        }
    }
}
