package net.norralix.quasium.hookah;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.magic.AromaEffects;
import net.norralix.quasium.util.SmokeColorUtil;

import org.jetbrains.annotations.Nullable;

/** A bowl's tobacco rows as they burn — slots are taken from the highest index down — and the flavour signal
 * when the burning row's flavour changes. Pure bookkeeping over the bowl contents the caller hands in; it
 * persists nothing. */
public final class BowlLayers {
  /** Tobacco slots sort into rows of this many slots. */
  public static final int ROW_GRAMS = 5;

  /**
   * Slot index to group pairs, highest slot first. Entry 0 is the slot that burns first, and rowAt
   * counts down from it.
   */
  private List<Map.Entry<Integer, ModDataComponents.BowlTobaccoGroup>> layout = List.of();
  /**
   * -1 means no row is burning, either because the bowl is empty or spent.
   */
  private int row = -1;
  /**
   * The last known player flavour. It stays empty until a row with a known flavour burns.
   */
  private String taste = "";
  private int freshPuffs = 0;

  /** Rebuilds the layout from the given bowl, sets the starting row and its taste, and clears the fresh-puff
   * count. A {@code null} bowl leaves an empty layout. */
  public void reset(@Nullable ModDataComponents.HookahBowlContents layout) {
    this.layout = layout == null ? List.of()
        : layout.slotAssignments().entrySet().stream()
            .sorted(Map.Entry.<Integer, Integer>comparingByKey().reversed())
            .map(e -> Map.entry(e.getKey(), layout.groups().get(e.getValue())))
            .toList();
    // Rows are slot index divided by ROW_GRAMS. For example, a top slot of 12 starts on row 2.
    this.row = this.layout.isEmpty() ? -1 : this.layout.getFirst().getKey() / ROW_GRAMS;
    this.taste = row < 0 ? "" : taste(rowContents(row));
    this.freshPuffs = 0;
  }

  /** The contents of the row burning at the given remaining units, or {@code null} when nothing is left. */
  @Nullable
  public ModDataComponents.HookahBowlContents burning(int remainingUnits) {
    int burning = rowAt(remainingUnits);
    return burning < 0 ? null : rowContents(burning);
  }

  /** Moves to whatever row burns now. When the new row has a different known flavour than the previous one, the
   * fresh-puff count is set from config and a flavour-change signal is sent. */
  public void burned(ServerPlayer smoker, Vec3 mouth, int remainingUnits) {
    int next = rowAt(remainingUnits);
    if (next == row) {
      return;
    }
    row = next;
    if (next < 0) {
      return;
    }
    ModDataComponents.HookahBowlContents layer = rowContents(next);
    String now = taste(layer);
    if (now.isEmpty()) {
      return;
    }
    // There is no signal for the first known flavour or a repeat. Unknown rows returned earlier
    // and left taste as it was, so known, then unknown, then the same known flavour stays silent.
    if (!taste.isEmpty() && !now.equals(taste)) {
      freshPuffs = Config.ROW_FRESH_PUFFS.getAsInt();
      // The burst wears the new row's smoke colour; the message names both flavours.
      HookahSignals.flavorChanged(smoker, mouth, taste, now, SmokeColorUtil.colorForContents(layer));
    }
    taste = now;
  }

  /** Whether puffs after a flavour change are still counted as fresh. */
  public boolean fresh() {
    return freshPuffs > 0;
  }

  /**
   * Counts down once per exhale and never drops below zero.
   */
  public void exhaled() {
    if (freshPuffs > 0) {
      freshPuffs--;
    }
  }

  /** A row's flavour — that of its heaviest group (the lowest index wins ties), or empty for a missing or empty
   * row. Non-regular groups report their primary aroma flavour. */
  public static String flavor(@Nullable ModDataComponents.HookahBowlContents row) {
    if (row == null || row.slotAssignments().isEmpty()) {
      return "";
    }
    Map<Integer, Integer> grams = row.getGroupWeights();
    int main = 0;
    // The comparison is strict, so on equal weight the lower group index keeps the lead. Groups
    // absent from the weights count as 0 grams.
    for (int g = 1; g < row.groups().size(); g++) {
      if (grams.getOrDefault(g, 0) > grams.getOrDefault(main, 0)) {
        main = g;
      }
    }
    var group = row.groups().get(main);
    return group.isRegular() ? group.flavor() : AromaEffects.primaryFlavor(group.flavor());
  }

  /** {@link #flavor}, limited to the known player flavours; anything else reads empty. */
  private static String taste(ModDataComponents.HookahBowlContents row) {
    String flavor = flavor(row);
    return PlayerFlavorPreferenceData.FLAVORS.contains(flavor) ? flavor : "";
  }

  /** The row under the given remaining units: each slot accounts for 250 units, the slot reached is counted from
   * the top of the layout, and its row is returned. An empty layout or no remaining units gives {@code -1}. */
  private int rowAt(int remainingUnits) {
    if (layout.isEmpty() || remainingUnits <= 0) {
      return -1;
    }
    // Ceiling division counts slots not yet fully burnt. For example, with 600 units and 5 slots,
    // 3 are unfinished and index 2 burns. Excess units clamp to index 0.
    int unfinished = (remainingUnits + 250 - 1)
        / 250;
    return layout.get(Math.clamp(layout.size() - unfinished, 0, layout.size() - 1)).getKey() / ROW_GRAMS;
  }

  /** The bowl trimmed to one row, keeping the bowl's slot indices. */
  private ModDataComponents.HookahBowlContents rowContents(int row) {
    ModDataComponents.HookahBowlContents r = ModDataComponents.HookahBowlContents.cleared();
    for (var s : layout) {
      // Integer division groups slots 0 to 4 into row 0, slots 5 to 9 into row 1, and so on.
      if (s.getKey() / ROW_GRAMS == row) {
        r = r.addSlot(s.getKey(), s.getValue());
      }
    }
    return r;
  }
}
