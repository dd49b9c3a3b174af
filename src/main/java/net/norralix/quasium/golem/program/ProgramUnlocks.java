package net.norralix.quasium.golem.program;

import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.mind.research.Research;

/**
 * Which parts of programming a player may use: groups behind research
 * need it studied, except for players in creative mode.
 */
public final class ProgramUnlocks {
  private ProgramUnlocks() {}

  public static boolean mayUse(Player player, BlockGroup group) {
    // A group with no research is open to all, and creative players bypass research.
    return group.research() == null
        || player.getAbilities().instabuild
        || Research.studied(player, group.research());
  }

  /**
   * Kinds and checks are allowed exactly when their group is.
   */
  public static boolean mayUse(Player player, BlockKind kind) {
    return mayUse(player, kind.group());
  }

  public static boolean mayUse(Player player, Check check) {
    return mayUse(player, check.group());
  }
}
