// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public boolean hasWanted() {
        return this.hasWanted;
    }

    public double getSpeedModifier() {
        return this.speedModifier;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.hasWanted = true;
    }

    public double getWantedX() {
        return this.wantedX;
    }

    public double getWantedY() {
        return this.wantedY;
    }

    public double getWantedZ() {
        return this.wantedZ;
    }

    /**
     * One step straight toward the wanted position, of movement speed times the wanted speed, stepping up what is no
     * higher than its step height; set it again for the next.
     */
    public void tick() {
        if (!this.hasWanted) return;
        this.hasWanted = false;
        Vec3 way = new Vec3(this.wantedX - this.mob.getX(), flies() ? this.wantedY - this.mob.getY() : 0.0, this.wantedZ - this.mob.getZ());
        double step = this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * this.speedModifier;
        if (way.length() < 1.0E-4 || step <= 0.0) return;
        this.mob.setYRot((float) Math.toDegrees(Math.atan2(way.z, way.x)) - 90.0F);
        Vec3 move = way.length() > step ? way.normalize().scale(step) : way;
        this.mob.move(MoverType.SELF, move);
        double up = this.mob.getAttributeValue(Attributes.STEP_HEIGHT);
        if (this.mob.horizontalCollision && up > 0.0 && !flies()) {
            // Blocked by something no higher than its step height (a cushion, a slab): it steps up onto it.
            double y = this.mob.getY();
            this.mob.move(MoverType.SELF, new Vec3(0.0, up, 0.0));
            this.mob.move(MoverType.SELF, move);
            this.mob.move(MoverType.SELF, new Vec3(0.0, y - this.mob.getY(), 0.0));
        }
    }

    /** Whether the mob moves up and down as well; a walking mob keeps to the ground. */
    protected boolean flies() {
        return false;
    }
}
