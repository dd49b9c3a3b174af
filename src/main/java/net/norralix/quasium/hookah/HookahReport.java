/*
 * Builds five lines in a fixed order: state, heat, tobacco, zone and a next-step hint. The mood
 * decides whether the zone's smoker and golem counts are read at all. The smoker count, whether
 * the hookah is modular, and the furniture counted nearby go to KaifZones.tierFor. The tier it
 * returns then picks the zone line and the hint line.
 */
package net.norralix.quasium.hookah;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.ModularHookahBlockEntity;
import net.norralix.quasium.magic.KaifZones;
import net.norralix.quasium.util.HookahLogic;

/**
 * A hookah's status report, built server-side from its live state: mood, heat, tobacco left, zone tier and a
 * hint toward the next tier.
 */
public final class HookahReport {
  private HookahReport() {
  }

  public static List<Component> of(ServerLevel level, HookahBlockEntity hookah) {
    HookahLogic.Mood mood = hookah.mood();
    float threshold = hookah.heatThreshold();
    // A cold hookah counts zero smokers and zero golems, so its tier comes from tierFor with no
    // smokers.
    int smokers = mood == HookahLogic.Mood.COLD ? 0
        : hookah.zone().smokers(level.getGameTime());
    // Golems are included in the smoker count; the zone line names them separately.
    int golems = mood == HookahLogic.Mood.COLD ? 0
        : hookah.zone().golems(level.getGameTime());
    // Only the modular hookah counts as a ward when the tier is worked out.
    boolean ward = hookah instanceof ModularHookahBlockEntity;
    // Furniture is always counted within the configured tier-3 radius, whatever the current tier.
    int pieces = KaifZones.countFurniture(level, hookah.getBlockPos(), Config.ZONE_RADIUS_T3.getAsInt());
    int tier = KaifZones.tierFor(smokers, ward, pieces);

    // Tobacco is shown as weight divided by 250 in integer division, so 740 reads as 2. Heat
    // figures pass through number and show one decimal.
    return List.of(
        Component.translatable("quasium.scan.hookah.state",
            moodName(mood, hookah.getTotalTobaccoWeight(), hookah.warmupPuffsRemaining()))
            .withStyle(ChatFormatting.GOLD),
        Component.translatable("quasium.scan.hookah.heat",
            number(hookah.getTotalHeat()), number(HookahLogic.drawHeat(threshold, hookah.hasCooler())),
            number(HookahLogic.overheatLine(threshold))),
        Component.translatable("quasium.scan.hookah.tobacco", hookah.getTotalTobaccoWeight() / 250),
        zoneLine(tier, smokers, golems),
        nextLine(mood, tier, smokers, pieces).withStyle(ChatFormatting.GRAY));
  }

  /** The mood as the player sees it — a cold hookah tells empty from unlit, warm-up shows its progress. */
  public static MutableComponent moodName(HookahLogic.Mood mood, int tobacco, int warmupRemaining) {
    return switch (mood) {
      // Any tobacco means loaded but unlit; zero reads as empty.
      case COLD -> Component.translatable(tobacco > 0 ? "quasium.gui.hookah.mood.cold" : "quasium.gui.hookah.mood.empty");
      // Progress is shown out of 10; with 3 puffs remaining the arguments are 7 and 10.
      case WARMUP -> Component.translatable("quasium.gui.hookah.mood.warmup",
          10 - warmupRemaining, 10);
      case PEAK -> Component.translatable("quasium.gui.hookah.mood.peak");
      case TAIL -> Component.translatable("quasium.gui.hookah.mood.tail");
      case OVERHEAT -> Component.translatable("quasium.gui.hookah.mood.overheat");
    };
  }

  private static Component zoneLine(int tier, int smokers, int golems) {
    if (tier == 0) {
      return Component.translatable("quasium.scan.hookah.no_zone");
    }
    // With no golems the plain smoker count is passed. Otherwise a nested line splits it, so 4
    // smokers including 1 golem gives 3 and 1 under the singular key.
    Object who = golems == 0 ? smokers : Component.translatable(
        golems == 1 ? "quasium.scan.hookah.smokers_golem" : "quasium.scan.hookah.smokers_golems",
        smokers - golems, golems);
    return Component.translatable("quasium.scan.hookah.zone",
        Component.translatable("quasium.zone.tier." + tier),
        KaifZones.radiusFor(tier), who, Config.ZONE_SMOKER_MEMORY_SEC.getAsInt());
  }

  private static net.minecraft.network.chat.MutableComponent nextLine(HookahLogic.Mood mood, int tier, int smokers, int pieces) {
    if (mood == HookahLogic.Mood.COLD) {
      return Component.translatable("quasium.scan.hookah.next_cold");
    }
    return switch (tier) {
      case 0 -> Component.translatable("quasium.scan.hookah.next_smoke");
      case 1 -> Component.translatable("quasium.scan.hookah.next_haze");
      // Shows the current smokers against 3 and the furniture pieces against the configured count.
      case 2 -> Component.translatable("quasium.scan.hookah.next_nirvana", smokers, 3, pieces, Config.NIRVANA_FURNITURE.getAsInt());
      // Tier 3, and any higher value, lands here.
      default -> Component.translatable("quasium.scan.hookah.next_max");
    };
  }

  private static String number(float value) {
    // Locale.ROOT keeps a dot as the decimal mark on any server locale; 12.0f prints as 12.0.
    return String.format(Locale.ROOT, "%.1f", value);
  }
}
