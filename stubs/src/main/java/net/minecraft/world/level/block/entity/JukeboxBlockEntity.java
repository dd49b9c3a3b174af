// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;
    private final SongPlayer songPlayer = new SongPlayer();

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.JUKEBOX, pos, state);
    }

    public SongPlayer getSongPlayer() {
        return this.songPlayer;
    }

    public ItemStack getTheItem() {
        return this.item;
    }

    /** Puts a disc in (or takes it out with an empty stack); a disc in the box plays its song from the level's registry. */
    public void setTheItem(ItemStack stack) {
        this.item = stack;
        // Any non-empty stack counts as playing, even a non-disc; unlike the game, the block's
        // record flag is not set.
        this.songPlayer.playing = !stack.isEmpty();
        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        this.songPlayer.setSong(playable == null || this.level == null ? null
                : this.level.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG).get(playable.song()));
        this.setChanged();
    }

    public void popOutTheItem() {
        if (this.level != null && !this.item.isEmpty()) {
            net.minecraft.world.level.block.Block.popResource(this.level, this.worldPosition.above(), this.item);
        }
        this.setTheItem(ItemStack.EMPTY);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.item = tag.contains("RecordItem", 10) ? ItemStack.parse(registries, tag.getCompound("RecordItem")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
        // Loading marks playing for any stored item but leaves the song unset and keeps no play
        // time, which the game restores.
        this.songPlayer.playing = !this.item.isEmpty();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!this.item.isEmpty()) tag.put("RecordItem", this.item.save(registries));
    }

    public static final class SongPlayer {
        private boolean playing;

        @javax.annotation.Nullable
        private net.minecraft.world.item.JukeboxSong song;

        /** The song of the disc in the box, when the disc names one. */
        @javax.annotation.Nullable
        public net.minecraft.world.item.JukeboxSong getSong() {
            return this.song;
        }

        public void setSong(@javax.annotation.Nullable net.minecraft.world.item.JukeboxSong song) {
            this.song = song;
        }

        public boolean isPlaying() {
            return this.playing;
        }

        public void stop() {
            this.playing = false;
        }
    }
}
