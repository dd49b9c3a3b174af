// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class SelectMusicEvent extends net.neoforged.bus.api.Event implements net.neoforged.bus.api.ICancellableEvent {
    private final net.minecraft.sounds.Music originalMusic;
    private final net.minecraft.client.resources.sounds.SoundInstance playingMusic;
    private net.minecraft.sounds.Music music;

    public SelectMusicEvent(net.minecraft.sounds.Music music, net.minecraft.client.resources.sounds.SoundInstance playingMusic) {
        this.originalMusic = music;
        this.music = music;
        this.playingMusic = playingMusic;
    }

    public net.minecraft.sounds.Music getOriginalMusic() {
        return originalMusic;
    }

    public net.minecraft.client.resources.sounds.SoundInstance getPlayingMusic() {
        return playingMusic;
    }

    public net.minecraft.sounds.Music getMusic() {
        return music;
    }

    public void setMusic(net.minecraft.sounds.Music newMusic) {
        this.music = newMusic;
    }

    /** Sets the music and stops other listeners from changing it. */
    public void overrideMusic(net.minecraft.sounds.Music newMusic) {
        this.music = newMusic;
        setCanceled(true);
    }
}
