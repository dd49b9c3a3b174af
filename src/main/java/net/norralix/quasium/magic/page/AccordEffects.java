package net.norralix.quasium.magic.page;

import java.util.HashMap;
import java.util.Map;

import net.norralix.quasium.magic.page.effect.Accords;

import org.jetbrains.annotations.Nullable;

/**
 * The behaviour side of accords, by id.
 */
public final class AccordEffects {

  /**
   * Filled in the static block through register, which overwrites on a repeated id; no locking is
   * done around it.
   */
  private static final Map<String, AccordBehavior> BEHAVIORS = new HashMap<>();

  static {
    // Runs on first use of this class, so every lookup sees the entries from Accords.all().
    Accords.all().forEach(AccordEffects::register);
  }

  private AccordEffects() {}

  /**
   * Sets a behaviour down under its id, replacing any other.
   *
   * @param id the accord's id
   * @param behavior what the accord does
   */
  static void register(String id, AccordBehavior behavior) {
    BEHAVIORS.put(id, behavior);
  }

  /**
   * A behaviour by id, or null when none is registered.
   *
   * @param id the accord's id
   *
   * @return the behaviour, or null
   */
  @Nullable
  public static AccordBehavior get(String id) {
    return BEHAVIORS.get(id);
  }
}
