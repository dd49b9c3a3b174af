// Stand-in for net.minecraft (not served by any registry): the jukebox_playable component of quasium's discs.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

/** The song a disc plays in a jukebox, by its key in the jukebox song registry. */
public record JukeboxPlayable(ResourceKey<JukeboxSong> song) {
}
