// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A farmer with bone meal feeds a growing crop in the blocks around it. Every tenth tick of its
 * life it may start; the stand-in does not walk, so it feeds what is within reach.
 */
public class UseBonemeal {
    private BlockPos target;

    public UseBonemeal() {
    }

    public boolean tryStart(ServerLevel level, Villager villager, long gameTime) {
        target = null;
        if (villager.tickCount % 10 == 0 && villager.getVillagerData().getProfession() == VillagerProfession.FARMER
                && villager.getInventory().countItem(Items.BONE_MEAL) > 0) {
            BlockPos at = villager.blockPosition();
            target = BlockPos.betweenClosedStream(at.offset(-1, -1, -1), at.offset(1, 1, 1))
                    .filter(pos -> validPos(pos, level)).findFirst().orElse(null);
        }
        return target != null;
    }

    private boolean validPos(BlockPos pos, ServerLevel level) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state);
    }

    public void tickOrStop(ServerLevel level, Villager villager, long gameTime) {
        if (target != null && validPos(target, level) && level.getBlockState(target).getBlock() instanceof CropBlock crop) {
            crop.performBonemeal(level, level.getRandom(), target, level.getBlockState(target));
            villager.getInventory().removeItemType(Items.BONE_MEAL, 1);
        }
        target = null;
    }
}
