// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.entity.player;

public class CanPlayerSleepEvent extends net.neoforged.neoforge.event.entity.player.PlayerEvent {
    private final net.minecraft.core.BlockPos pos;

    public net.minecraft.core.BlockPos getPos() {
        return pos;
    }
    /**
     * Unlike NeoForge, no sleeping problem can be read or set.
     */
    public CanPlayerSleepEvent(net.minecraft.server.level.ServerPlayer player, net.minecraft.core.BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    @Override
    public net.minecraft.server.level.ServerPlayer getEntity() {
        return (net.minecraft.server.level.ServerPlayer) super.getEntity();
    }
}
