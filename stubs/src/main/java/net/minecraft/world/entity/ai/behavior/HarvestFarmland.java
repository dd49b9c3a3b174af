// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.behavior;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A farmer's harvest: started when a ripe crop (or bare farmland) lies in the blocks around the
 * farmer; each tick near the target breaks the ripe crop. There is no walking in the stand-in.
 */
public class HarvestFarmland {
    private BlockPos aboveFarmlandPos;

    public HarvestFarmland() {
    }

    public boolean tryStart(ServerLevel level, Villager villager, long gameTime) {
        if (villager.getVillagerData().getProfession() != VillagerProfession.FARMER) {
            return false;
        }
        List<BlockPos> candidates = new ArrayList<>();
        BlockPos origin = villager.blockPosition();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (validPos(pos, level)) {
                        candidates.add(pos);
                    }
                }
            }
        }
        if (candidates.isEmpty()) {
            return false;
        }
        this.aboveFarmlandPos = candidates.get(level.getRandom().nextInt(candidates.size()));
        return true;
    }

    private boolean validPos(BlockPos pos, ServerLevel level) {
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();
        Block below = level.getBlockState(pos.below()).getBlock();
        return block instanceof CropBlock crop && crop.isMaxAge(state) || state.isAir() && below instanceof FarmBlock;
    }

    public void tickOrStop(ServerLevel level, Villager villager, long gameTime) {
        if (this.aboveFarmlandPos == null || !closeEnough(villager, this.aboveFarmlandPos)) {
            return;
        }
        BlockState state = level.getBlockState(this.aboveFarmlandPos);
        if (state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) {
            level.destroyBlock(this.aboveFarmlandPos, true, villager);
        }
        this.aboveFarmlandPos = null;
    }

    static boolean closeEnough(Villager villager, BlockPos pos) {
        double dx = villager.getX() - (pos.getX() + 0.5);
        double dy = villager.getY() - pos.getY();
        double dz = villager.getZ() - (pos.getZ() + 0.5);
        return dx * dx + dy * dy + dz * dz < 1.0 + 1.0E-6 || villager.blockPosition().equals(pos);
    }
}
