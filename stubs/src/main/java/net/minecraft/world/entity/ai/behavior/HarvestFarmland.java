// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A farmer harvests a ripe crop in the blocks around it. The stand-in does not walk, so it breaks
 * what is within reach.
 */
public class HarvestFarmland {
    private BlockPos target;

    public HarvestFarmland() {
    }

    public boolean tryStart(ServerLevel level, Villager villager, long gameTime) {
        target = null;
        if (villager.getVillagerData().getProfession() == VillagerProfession.FARMER) {
            BlockPos at = villager.blockPosition();
            target = BlockPos.betweenClosedStream(at.offset(-1, -1, -1), at.offset(1, 1, 1))
                    .filter(pos -> validPos(pos, level)).findFirst().orElse(null);
        }
        return target != null;
    }

    private boolean validPos(BlockPos pos, ServerLevel level) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    public void tickOrStop(ServerLevel level, Villager villager, long gameTime) {
        if (target != null && validPos(target, level)) {
            level.destroyBlock(target, true, villager);
        }
        target = null;
    }
}
