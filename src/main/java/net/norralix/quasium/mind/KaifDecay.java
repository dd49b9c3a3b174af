package net.norralix.quasium.mind;

import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.effect.ModEffects;
import net.norralix.quasium.mind.research.Perk;

/**
 * Scales how fast kaif seeps away of its own accord.
 */
public final class KaifDecay {

    private KaifDecay() {}

    public static final String CURSED_UNTIL = "CursedUntil";

    /** The share of decay that still applies, as a percentage. 100 means decay is normal. */
    public static int percent(Player player) {
        // Snacked stops decay entirely, overriding both Zen and the curse.
        if (player.hasEffect(ModEffects.SNACKED)) return 0;

        int percent = Perk.ZEN.ownedBy(player)
                ? 100 - MindConfig.ZEN_DECAY_PCT.getAsInt()
                : 100;

        // For example, Zen at 25 gives 75, and a curse multiplier of 3 then gives 225, more than
        // twice normal decay.
        return cursed(player) ? percent * MindConfig.GHOST_CURSE_MULTIPLIER.getAsInt() : percent;
    }

    public static boolean cursed(Player player) {
        // Cursed while the game time is before the stored tick.
        return player.level().getGameTime() < MindData.time(player, CURSED_UNTIL);
    }
}
