package net.norralix.quasium.magic.page;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.Spell;

import org.jetbrains.annotations.Nullable;

/**
 * A page ready to cast: the spell it runs with, its hearts, tops, accords
 * and notes, and - for seals - the id of the legacy spell behind it.
 */
public record CompiledPage(
    ResourceLocation id,
    SpellPage page,
    Spell spell,
    List<String> hearts,
    Map<String, Integer> tops,
    List<String> accords,
    Set<NoteType> notes,
    Map<NoteType, Integer> noteCost,
    int volume,
    @Nullable
    ResourceLocation legacyId
) {

  /**
   * True for pages that stand for a legacy spell.
   *
   * @return whether a legacy id is set
   */
  public boolean isSeal() {
    // Seal status rests on legacyId alone.
    return legacyId != null;
  }

  /**
   * A top's count on this page - zero where the page has none.
   *
   * @param top a top's id
   *
   * @return how many of it the page has
   */
  public int topCount(String top) {
    // A missing top and a top stored as 0 both read as 0.
    return tops.getOrDefault(top, 0);
  }

  /**
   * A param from the page's spell.
   *
   * @param key the param's name
   * @param fallback the value used when the param is missing
   *
   * @return the param's value, or the fallback
   */
  public float param(String key, float fallback) {
    // Reads the spell's params, not any accord's; accord params come through Accord.param.
    return spell.param(key, fallback);
  }
}
