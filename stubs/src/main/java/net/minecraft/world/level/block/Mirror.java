// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.block;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Rotation getRotation(net.minecraft.core.Direction direction) {
        net.minecraft.core.Direction.Axis axis = direction.getAxis();
        return this == LEFT_RIGHT && axis == net.minecraft.core.Direction.Axis.Z || this == FRONT_BACK && axis == net.minecraft.core.Direction.Axis.X
                ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
