// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.behavior;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A farmer feeding bone meal to a growing crop next to it. It only starts on every tenth tick of
 * the farmer's life, when the farmer carries bone meal; each tick near the target uses one.
 */
public class UseBonemeal {
    private static final int COOLDOWN_TICKS = 160;

    private long nextWorkCycleTime;
    private int lastBonemealingSession;
    private Optional<BlockPos> cropPos = Optional.empty();

    public UseBonemeal() {
    }

    public boolean tryStart(ServerLevel level, Villager villager, long gameTime) {
        if (villager.tickCount % 10 != 0
                || this.lastBonemealingSession != 0 && this.lastBonemealingSession + COOLDOWN_TICKS > villager.tickCount) {
            return false;
        }
        if (villager.getVillagerData().getProfession() != VillagerProfession.FARMER
                || villager.getInventory().countItem(Items.BONE_MEAL) <= 0) {
            return false;
        }
        this.cropPos = pickNextTarget(level, villager);
        if (this.cropPos.isEmpty()) {
            return false;
        }
        this.lastBonemealingSession = villager.tickCount;
        this.nextWorkCycleTime = gameTime;
        return true;
    }

    private Optional<BlockPos> pickNextTarget(ServerLevel level, Villager villager) {
        BlockPos origin = villager.blockPosition();
        BlockPos best = null;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (validPos(pos, level) && (best == null || pos.distSqr(origin) < best.distSqr(origin))) {
                        best = pos;
                    }
                }
            }
        }
        return Optional.ofNullable(best);
    }

    private boolean validPos(BlockPos pos, ServerLevel level) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state);
    }

    public void tickOrStop(ServerLevel level, Villager villager, long gameTime) {
        if (this.cropPos.isEmpty() || gameTime < this.nextWorkCycleTime
                || !HarvestFarmland.closeEnough(villager, this.cropPos.get())) {
            return;
        }
        BlockPos pos = this.cropPos.get();
        BlockState state = level.getBlockState(pos);
        if (validPos(pos, level) && state.getBlock() instanceof CropBlock crop
                && crop.isValidBonemealTarget(level, pos, state)) {
            SimpleContainer inventory = villager.getInventory();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (stack.is(Items.BONE_MEAL)) {
                    crop.performBonemeal(level, level.getRandom(), pos, state);
                    stack.shrink(1);
                    break;
                }
            }
        }
        this.cropPos = pickNextTarget(level, villager);
        this.nextWorkCycleTime = gameTime + 20L;
    }
}
