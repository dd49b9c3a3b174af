package net.norralix.quasium.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.Config;
import net.norralix.quasium.kiln.NoteInfusion;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;

/**
 * Gear durability bonuses: resin infusion and the smoke temper each add a configured percentage,
 * and both stack.
 *
 * <p>{@linkplain #refresh(ItemStack) refresh} re-derives the live max durability from the
 * prototype's base value and the current bonus, so calling it repeatedly never adds a bonus
 * twice.</p>
 */
public final class GearDurability {

    private GearDurability() {
    }

    /**
     * Total durability bonus in percent, summed over every active source: resin infusion
     * plus the smoke temper ({@link RitualConfig#SMOKE_TEMPER_DURABILITY_PCT}).
     */
    public static int bonusPct(ItemStack stack) {
        int pct = 0;
        if (NoteInfusion.of(stack) == NoteType.RESIN) {
            pct += ConfigArgs.synced(Config.INFUSION_RESIN_DURABILITY_PCT);
        }
        if (stack.has(RitualRegistry.SMOKE_TEMPERED.get())) {
            pct += ConfigArgs.synced(RitualConfig.SMOKE_TEMPER_DURABILITY_PCT);
        }
        return pct;
    }

    /**
     * Recomputes {@code MAX_DAMAGE} from the prototype base and the piece's current bonus
     * (the stored damage is preserved, clamped below the new cap). A no-op when the cap is
     * already right or the computed durability isn't positive.
     */
    public static void refresh(ItemStack stack) {
        // The base comes from the prototype, not the current cap, so repeated refreshes never
        // compound the bonus. A prototype without MAX_DAMAGE falls back to the live cap.
        int base = stack.getPrototype().getOrDefault(DataComponents.MAX_DAMAGE, stack.getMaxDamage());
        // Integer division truncates. For example, base 250 with a 15% bonus gives 250 + 3750/100
        // = 287.
        int durability = base + base * bonusPct(stack) / 100;
        // An unchanged cap is skipped so the stack isn't rewritten. A non-positive result leaves
        // the stack untouched.
        if (durability <= 0 || durability == stack.getMaxDamage()) {
            return;
        }
        stack.set(DataComponents.MAX_DAMAGE, durability);
        // Shrinking the cap keeps damage at most durability - 1, so the piece isn't left at or
        // past its new limit.
        stack.setDamageValue(Math.min(stack.getDamageValue(), durability - 1));
    }
}
