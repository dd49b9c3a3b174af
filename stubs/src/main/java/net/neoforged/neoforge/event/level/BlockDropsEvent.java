// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.event.level;

public class BlockDropsEvent extends net.neoforged.neoforge.event.level.BlockEvent implements net.neoforged.bus.api.ICancellableEvent {
    private final net.minecraft.world.level.block.entity.BlockEntity blockEntity;
    private final java.util.List<net.minecraft.world.entity.item.ItemEntity> drops;
    private final net.minecraft.world.entity.Entity breaker;
    private final net.minecraft.world.item.ItemStack tool;
    private int droppedExperience;

    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public java.util.List<net.minecraft.world.entity.item.ItemEntity> getDrops() {
        return drops;
    }

    public net.minecraft.world.entity.Entity getBreaker() {
        return breaker;
    }

    public net.minecraft.world.item.ItemStack getTool() {
        return tool;
    }

    public int getDroppedExperience() {
        return droppedExperience;
    }

    public void setDroppedExperience(int droppedExperience) {
        this.droppedExperience = droppedExperience;
    }
    /**
     * This constructor leaves dropped experience at 0 in this stub, unlike NeoForge, whose
     * constructor works out the block's experience drop from the state, block entity, breaker and
     * tool.
     */
    public BlockDropsEvent(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.block.entity.BlockEntity blockEntity, java.util.List<net.minecraft.world.entity.item.ItemEntity> drops, net.minecraft.world.entity.Entity breaker, net.minecraft.world.item.ItemStack tool) {
        super(level, pos, state);
        this.blockEntity = blockEntity;
        this.drops = drops;
        this.breaker = breaker;
        this.tool = tool;
    }

    @Override
    public net.minecraft.server.level.ServerLevel getLevel() {
        return (net.minecraft.server.level.ServerLevel) super.getLevel();
    }
}
