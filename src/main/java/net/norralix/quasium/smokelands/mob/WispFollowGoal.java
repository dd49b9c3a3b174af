/*
 * Drives a draft wisp toward its owner under the MOVE and LOOK flags. The goal starts once the
 * owner is present, not a spectator and more than 3 blocks away. Each tick the wisp looks at the
 * owner, then either teleports above the owner's head beyond 16 blocks or paths to a point just
 * above the eyes at the configured speed.
 */
package net.norralix.quasium.smokelands.mob;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.smokelands.SmokelandsConfig;

/** Makes a draft wisp follow its owner: close in when too far, teleport when lost. */
class WispFollowGoal extends Goal {

    /**
     * Both distances are compared squared against distanceToSqr, so 3 becomes 9 and 16 becomes
     * 256.
     */
    private static final double CLOSE = 3;

    private static final double TELEPORT = 16;

    private final DraftWisp wisp;

    WispFollowGoal(DraftWisp wisp) {
        this.wisp = wisp;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        Player owner = wisp.owner();
        return owner != null && !owner.isSpectator() && wisp.distanceToSqr(owner) > CLOSE * CLOSE;
    }

    @Override
    public void tick() {
        Player owner = wisp.owner();
        if (owner == null) {
            return;
        }
        wisp.getLookControl().setLookAt(owner, 10, wisp.getMaxHeadXRot());
        if (wisp.distanceToSqr(owner) > TELEPORT * TELEPORT) {
            wisp.moveTo(owner.getX(), owner.getEyeY() + 0.5, owner.getZ(), wisp.getYRot(), wisp.getXRot());
            // Clears the old path so it does not drag the wisp back after the jump.
            wisp.getNavigation().stop();
            return;
        }
        wisp.getNavigation().moveTo(owner.getX(), owner.getEyeY() + 0.6, owner.getZ(), SmokelandsConfig.WISP_FOLLOW_SPEED.get());
    }
}
