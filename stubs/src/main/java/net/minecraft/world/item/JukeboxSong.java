// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A song a jukebox plays (a datapack registry entry, data/&lt;ns&gt;/jukebox_song/&lt;id&gt;.json). */
public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds,
        int comparatorOutput) {
    /**
     * Here an id just becomes a direct variable-range event; the game's codec looks it up in the
     * sound event registry or reads an inline event.
     */
    private static final Codec<Holder<SoundEvent>> SOUND_CODEC = ResourceLocation.CODEC.xmap(
            id -> Holder.direct(SoundEvent.createVariableRangeEvent(id)), holder -> holder.value().getLocation());

    public static final Codec<JukeboxSong> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            SOUND_CODEC.fieldOf("sound_event").forGetter(JukeboxSong::soundEvent),
            ComponentSerialization.CODEC.fieldOf("description").forGetter(JukeboxSong::description),
            Codec.floatRange(0.0F, Float.MAX_VALUE).fieldOf("length_in_seconds").forGetter(JukeboxSong::lengthInSeconds),
            Codec.intRange(0, 15).fieldOf("comparator_output").forGetter(JukeboxSong::comparatorOutput)
    ).apply(instance, JukeboxSong::new));

    public int lengthInTicks() {
        return (int) Math.ceil(this.lengthInSeconds * 20.0F);
    }

    public boolean hasFinished(long ticksSinceStart) {
        return ticksSinceStart >= lengthInTicks() + 20;
    }
}
