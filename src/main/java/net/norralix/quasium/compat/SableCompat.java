package net.norralix.quasium.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Every reach check of the mod goes through here, so an integration with moving sub-worlds can
 * replace the distance in one place. Without one, these are plain world distances.
 */
public final class SableCompat {

    private SableCompat() {
    }

    public static double distanceSqr(Player player, Vec3 point) {
        return player.distanceToSqr(point);
    }

    public static double distanceSqrToBlockCenter(Player player, BlockPos pos) {
        return distanceSqr(player, Vec3.atCenterOf(pos));
    }
}
