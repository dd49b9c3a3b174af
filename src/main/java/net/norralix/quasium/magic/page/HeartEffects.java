package net.norralix.quasium.magic.page;

import java.util.HashMap;
import java.util.Map;

import net.norralix.quasium.magic.page.effect.NoteHearts;

import org.jetbrains.annotations.Nullable;

/** The behaviour side of hearts, by id. */
public final class HeartEffects {

  /**
   * Filled in the static block through register, which overwrites on a repeated id.
   */
  private static final Map<String, HeartBehavior> BEHAVIORS = new HashMap<>();

  static {
    // Core hearts are registered first, so a note heart with the same id replaces the core one.
    CoreHearts.registerAll();
    NoteHearts.all().forEach(HeartEffects::register);
  }

  private HeartEffects() {}

  /**
   * Sets a behaviour down under its id, replacing any other.
   *
   * @param id the heart's id
   * @param behavior what the heart does
   */
  static void register(String id, HeartBehavior behavior) {
    BEHAVIORS.put(id, behavior);
  }

  /**
   * A behaviour by id, or null when none is registered.
   *
   * @param id the heart's id
   *
   * @return the behaviour, or null
   */
  @Nullable
  public static HeartBehavior get(String id) {
    return BEHAVIORS.get(id);
  }

  /**
   * Whether a behaviour is registered under this id.
   *
   * @param id the heart's id
   *
   * @return true where a behaviour exists
   */
  public static boolean has(String id) {
    // Reads the same map as get, so it is true exactly when get returns non-null.
    return BEHAVIORS.containsKey(id);
  }
}
