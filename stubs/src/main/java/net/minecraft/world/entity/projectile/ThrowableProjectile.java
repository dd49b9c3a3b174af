// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        if (!isRemoved()) {
            // What this tick's move runs into: the first block collider on the way, or an entity it may hit before that.
            Vec3 from = position();
            net.minecraft.world.phys.HitResult hit = level().clip(new net.minecraft.world.level.ClipContext(from, from.add(motion),
                    net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
            Vec3 to = hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS ? from.add(motion) : hit.getLocation();
            net.minecraft.world.phys.EntityHitResult struck = ProjectileUtil.getEntityHitResult(level(), this, from, to,
                    getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity);
            if (struck != null) {
                hit = struck;
            }
            if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
                onHit(hit);
            }
        }
        // The game's class also turns the projectile's rotation toward its motion and spawns
        // bubbles in water here; this stub only moves, slows and drops it.
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        float drag = isInWater() ? 0.8F : 0.99F;
        setDeltaMovement(motion.scale(drag));
        applyGravity();
    }
}
