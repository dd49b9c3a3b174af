// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.player;

public class CanPlayerSleepEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    private final net.minecraft.core.BlockPos pos;
    private net.minecraft.world.entity.player.Player.BedSleepingProblem problem;

    public net.minecraft.core.BlockPos getPos() {
        return pos;
    }

    public net.minecraft.world.entity.player.Player.BedSleepingProblem getProblem() {
        return problem;
    }

    public void setProblem(net.minecraft.world.entity.player.Player.BedSleepingProblem problem) {
        this.problem = problem;
    }
    public CanPlayerSleepEvent(net.minecraft.server.level.ServerPlayer player, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player.BedSleepingProblem problem) {
        super(player);
        this.pos = pos;
        this.problem = problem;
    }

    @Override
    public net.minecraft.server.level.ServerPlayer getEntity() {
        return (net.minecraft.server.level.ServerPlayer) super.getEntity();
    }
}
