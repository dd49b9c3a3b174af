/*
 * Holds an essence's notes as an ordered list, with a codec for reading and writing it.
 */
package net.norralix.quasium.magic.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.norralix.quasium.magic.NoteType;

/**
 * The notes an essence carries, in order.
 */
public record EssenceNotes(List<NoteType> notes) {

  /**
   * Decoding fails without a "notes" field, since fieldOf gives no default; entries decode through
   * NoteType.CODEC and keep their order.
   */
  public static final Codec<EssenceNotes> CODEC = RecordCodecBuilder.create(data -> data
      .group(
          NoteType.CODEC.listOf().fieldOf("notes").forGetter(EssenceNotes::notes)
      )
      .apply(data, EssenceNotes::new));
}
