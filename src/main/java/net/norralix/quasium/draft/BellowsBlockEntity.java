package net.norralix.quasium.draft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.Config;

/**
 * The bellows block entity — a draft producer. A pump gives a short pulse of draft
 * and then needs a cooldown; while powered, the bellows also gives a steady flow.
 */
public class BellowsBlockEntity extends BlockEntity implements DraftNode {

    /** Ticks left in the current pump. */
    private int pulseTicks;

    /** Game time from which the bellows may fire again. */
    private long readyAt;

    public BellowsBlockEntity(BlockPos pos, BlockState state) {
        super(DraftBlocks.BELLOWS_BE.get(), pos, state);
    }

    /** Fires the bellows once, unless it is still cooling down. */
    public boolean pump(long gameTime) {
        // readyAt starts at 0, so the first pump always fires.
        if (gameTime < readyAt) return false;
        readyAt = gameTime + Config.BELLOWS_COOLDOWN_TICKS.getAsInt();
        // The pulse lasts 20 server ticks, and draftOutput gives pulse draft while this is above
        // zero.
        pulseTicks = 20;
        return true;
    }

    @Override
    public int draftOutput(Direction side) {
        int draft = pulseTicks > 0 ? Config.BELLOWS_PULSE_DRAFT.getAsInt() : 0;
        // Redstone power adds its draft on top of any pulse, so a powered bellows that is also
        // pumped gives both.
        if (getBlockState().getValue(BellowsBlock.POWERED)) {
            draft += Config.BELLOWS_REDSTONE_DRAFT.getAsInt();
        }
        return draft;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BellowsBlockEntity be) {
        // The count drops before pumping is worked out, so a pump shows as pumping for 19 more
        // ticks after this one.
        if (be.pulseTicks > 0) be.pulseTicks--;

        // While powered, the bellows shows as pumping for 20 ticks out of every 40.
        boolean pumping = be.pulseTicks > 0
                || (state.getValue(BellowsBlock.POWERED) && level.getGameTime() % 40 < 20);
        // The block state is only set when it changes, so there is no block update every tick.
        // UPDATE_CLIENTS syncs the change to clients without notifying neighbours.
        if (pumping != state.getValue(BellowsBlock.PUMPING)) {
            level.setBlock(pos, state.setValue(BellowsBlock.PUMPING, pumping), Block.UPDATE_CLIENTS);
        }
    }
}
