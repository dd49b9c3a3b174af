/*
 * Stores ember in a tank filled through acceptNote or fill, and serverTick burns it one millilitre
 * at a time. Each millilitre lasts the configured seconds converted to ticks. The block's RUNNING
 * state mirrors whether a burn is underway, and draftOutput reads only that state. Other note
 * types are refused.
 */
package net.norralix.quasium.draft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.Config;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.sound.ModSoundEvents;

/**
 * The fan runs on embers: a small tank burns one millilitre of ember every
 * configured number of seconds, and while it burns the fan outputs draft.
 */
public class QuasiumFanBlockEntity extends BlockEntity implements DraftNode, NoteNode {
    private static final int TICKS_PER_SECOND = 20;

    /**
     * emberMl grows only through fill, which caps it at the tank capacity. burnTicks counts the
     * ticks left on the millilitre currently burning.
     */
    private int emberMl;
    private int burnTicks;

    public QuasiumFanBlockEntity(final BlockPos position, final BlockState state) {
        super(GeneratorBlocks.QUASIUM_FAN_BE.get(), position, state);
    }

    public int emberMl() {
        return emberMl;
    }

    public static int tankCapacity() {
        return Config.FAN_TANK_ML.getAsInt();
    }

    public int fill(final int notesMl) {
        // With capacity 1000 and 900 held, an offer of 250 accepts 100. If the configured capacity
        // drops below the contents, accepted is negative and nothing is taken.
        final int accepted = Math.min(notesMl, tankCapacity() - emberMl);
        if (accepted <= 0) {
            return 0;
        }
        emberMl += accepted;
        setChanged();
        return accepted;
    }

    @Override
    public int acceptNote(final NoteType type, final int amountMl, final boolean simulate) {
        if (type != NoteType.EMBER) {
            return 0;
        }
        // The simulate branch repeats fill's arithmetic, clamped at zero, without changing the
        // tank.
        return simulate ? Math.max(0, Math.min(amountMl, tankCapacity() - emberMl)) : fill(amountMl);
    }

    @Override
    public int draftOutput(final Direction side) {
        // Output follows the RUNNING state that serverTick last wrote, not burnTicks directly.
        return getBlockState().getValue(QuasiumFanBlock.RUNNING)
                ? Config.FAN_DRAFT.getAsInt() : 0;
    }

    public static void serverTick(final Level level, final BlockPos position, final BlockState state,
                                  final QuasiumFanBlockEntity fan) {
        // A new millilitre is taken only after the previous one is used up. At 5 seconds per
        // millilitre that sets 100 ticks.
        if (fan.burnTicks <= 0 && fan.emberMl > 0) {
            fan.emberMl--;
            fan.burnTicks = Config.FAN_SECONDS_PER_EMBER_ML.getAsInt() * TICKS_PER_SECOND;
        }
        // The fan counts as running on the tick burnTicks goes from 1 to 0. Refilling happens on
        // the next tick, so a supplied fan never drops out.
        final boolean running = fan.burnTicks > 0;
        if (running) {
            fan.burnTicks--;
            fan.setChanged();
        }
        // The block state is written only on a change, not every tick.
        if (running != state.getValue(QuasiumFanBlock.RUNNING)) {
            level.setBlock(position, state.setValue(QuasiumFanBlock.RUNNING, running), Block.UPDATE_CLIENTS);
        }
        // Quiet hum once a second while running.
        if (running && level.getGameTime() % TICKS_PER_SECOND == 0L) {
            level.playSound(null, position, ModSoundEvents.FAN_HUM.get(), SoundSource.BLOCKS, 0.5f, 1f);
        }
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Both values are saved so a partly burned millilitre resumes after a reload.
        tag.putInt("Ember", emberMl);
        tag.putInt("BurnTicks", burnTicks);
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        emberMl = tag.getInt("Ember");
        burnTicks = tag.getInt("BurnTicks");
    }
}
