// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Records where the mob was sent; the stand-in finds no paths. */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Vec3 target;
    protected double speedModifier;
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
        this.mob.getMoveControl().setWantedPosition(x, y, z, speed);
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
