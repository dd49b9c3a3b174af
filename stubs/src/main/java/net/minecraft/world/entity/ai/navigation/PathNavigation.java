// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the mob straight toward where it was sent, finding no paths: the walk ends within reach of the target
 * or when a step brings the mob no closer (a wall in the way).
 */
public class PathNavigation {
    private static final double REACH = 0.5;
    protected final Mob mob;
    protected final Level level;
    protected Vec3 target;
    protected double speedModifier;
    private double lastDistance;
    private boolean canFloat;
    private boolean canOpenDoors;
    private boolean canPassDoors = true;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speed;
        this.lastDistance = Double.MAX_VALUE;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public Vec3 getTargetPos() {
        return this.target;
    }

    public void stop() {
        this.target = null;
    }

    public boolean isDone() {
        return this.target == null;
    }

    public boolean isInProgress() {
        return this.target != null;
    }

    public void tick() {
        if (this.target == null) return;
        double distance = distanceTo(this.target);
        if (distance <= REACH || distance >= this.lastDistance - 1.0E-3) {
            stop();
            return;
        }
        this.lastDistance = distance;
        this.mob.getMoveControl().setWantedPosition(this.target.x, this.target.y, this.target.z, this.speedModifier);
    }

    /** How far the mob stands from the target; a walking mob can't choose its height, so only sideways. */
    protected double distanceTo(Vec3 target) {
        return Math.sqrt(this.mob.distanceToSqr(target.x, this.mob.getY(), target.z));
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return this.canFloat;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }
}
