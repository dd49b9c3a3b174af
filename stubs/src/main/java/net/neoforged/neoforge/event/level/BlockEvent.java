// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.level;

public class BlockEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.world.level.LevelAccessor level;
    private final net.minecraft.core.BlockPos pos;
    private final net.minecraft.world.level.block.state.BlockState state;

    public BlockEvent(net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public net.minecraft.world.level.LevelAccessor getLevel() {
        return level;
    }

    public net.minecraft.core.BlockPos getPos() {
        return pos;
    }

    public net.minecraft.world.level.block.state.BlockState getState() {
        return state;
    }

    public static class BreakEvent extends BlockEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final net.minecraft.world.entity.player.Player player;
        private int exp;

        public net.minecraft.world.entity.player.Player getPlayer() {
            return player;
        }

        public int getExp() {
            return exp;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }
        public BreakEvent(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.entity.player.Player player) {
            super(level, pos, state);
            this.player = player;
        }
    }

    public static class EntityPlaceEvent extends BlockEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final net.minecraft.world.entity.Entity entity;

        public net.minecraft.world.entity.Entity getEntity() {
            return entity;
        }
        public EntityPlaceEvent(net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.entity.Entity entity) {
            super(level, pos, state);
            this.entity = entity;
        }
    }
}
