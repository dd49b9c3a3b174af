package net.norralix.quasium.magic.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.network.chat.TextColor;
import net.norralix.quasium.magic.NoteType;

/**
 * Two notes meeting, with the params that tune what the meeting does and
 * the color it is shown in.
 */
public record Accord(
    NoteType first,
    NoteType second,
    Map<String, Float> params,
    int color
) {

  /**
   * Params and color may be left out: missing params read as an empty map, missing color as
   * 0xCCCCCC. Color is held as a plain RGB int but is read and written through TextColor's codec.
   */
  public static final Codec<Accord> CODEC = RecordCodecBuilder.create(data -> data
      .group(
          NoteType.CODEC.fieldOf("first").forGetter(Accord::first),
          NoteType.CODEC.fieldOf("second").forGetter(Accord::second),
          Codec.unboundedMap(Codec.STRING, Codec.FLOAT)
              .optionalFieldOf("params", Map.of())
              .forGetter(Accord::params),
          TextColor.CODEC
              .xmap(TextColor::getValue, TextColor::fromRgb)
              .optionalFieldOf("color", 0xCCCCCC)
              .forGetter(Accord::color)
      )
      .apply(data, Accord::new));

  /**
   * Whether this accord joins these two notes - order doesn't matter.
   *
   * @param a a candidate first
   * @param b a candidate second
   *
   * @return true when the pair is this accord's, either way round
   */
  public boolean joins(NoteType a, NoteType b) {
    // Notes are compared by identity, so swapped order still matches; an accord whose two notes
    // are the same joins only that note with itself.
    return (first == a && second == b) || (first == b && second == a);
  }

  /**
   * A param of this accord, or the fallback when it isn't set.
   *
   * @param key the param's name
   * @param fallback the value used when the param is missing
   *
   * @return the param's value, or the fallback
   */
  public float param(String key, float fallback) {
    Float value = params.get(key);
    return value == null ? fallback : value;
  }
}
