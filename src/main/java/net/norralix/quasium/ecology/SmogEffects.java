package net.norralix.quasium.ecology;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.chunk.LevelChunk;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;

/**
 * The smog's effects on players, and the smog advancement triggers.
 */
public final class SmogEffects {

    /** Between checks; the durations below outlast a check so effects ride, not flicker. */
    public static final int CHECK_TICKS = 100;

    /**
     * 140 ticks lasts 40 past the next check, so a renewed effect never runs out between checks.
     */
    private static final int LINGER_TICKS = CHECK_TICKS + 40;
    private static final int NAUSEA_FROM = 2;
    private static final int FATIGUE_FROM = 3;
    private static final int POISON_FROM = 4;

    private SmogEffects() {
    }

    /**
     * One check of one world: fire the advancement triggers and apply the breathing effects.
     * {@code minuteStarts} marks the once-per-minute check (every {@link SmogMath#TICKS_PER_MINUTE}
     * ticks), which renews the nausea pulse.
     */
    public static void tick(ServerLevel level, long now) {
        // Since 1200 is a multiple of 100, this is true for exactly one check each minute, the one
        // at now % 1200 == 0.
        boolean minuteStarts = now % SmogMath.TICKS_PER_MINUTE < CHECK_TICKS;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue; // no effects, no trigger
            }
            // A player always stands in a loaded chunk, so this lookup does not load one.
            LevelChunk chunk = level.getChunkAt(player.blockPosition());
            int smog = SmokeDensity.smog(chunk).level();
            // The chunk the player stands in at or above the bonus threshold fires the density trigger.
            if (SmokeDensity.density(chunk) >= EcologyConfig.BONUS_THRESHOLD.getAsInt()) {
                SmokecraftTrigger.fire(player, "density_40");
            }
            if (smog > 0) {
                SmokecraftTrigger.fire(player, "smog");
            }
            // Creative players still fire the triggers above; only the effects are skipped.
            if (player.isCreative()) {
                continue; // creative players take no effects
            }
            breathe(player, smog, minuteStarts);
        }
    }

    /** The breathing applied: nausea at full smog and in pulses from smog 2, fatigue from 3, poison from 4. */
    public static void breathe(ServerPlayer player, int smog, boolean minuteStarts) {
        // At level 5 nausea is continuous. Levels 2 to 4 get only the once-a-minute pulse.
        if (smog >= SmogMath.MAX_LEVEL) {
            // At full smog nausea lasts until past the next check.
            give(player, MobEffects.CONFUSION, LINGER_TICKS);
        } else if (smog >= NAUSEA_FROM && minuteStarts) {
            int seconds = EcologyConfig.SMOG_NAUSEA_SECONDS.getAsInt();
            // A zero or negative setting turns the pulse off.
            if (seconds > 0) {
                // A short pulse of nausea once a minute.
                give(player, MobEffects.CONFUSION, seconds * 20);
            }
        }
        if (smog >= FATIGUE_FROM) {
            give(player, MobEffects.DIG_SLOWDOWN, LINGER_TICKS);
        }
        if (smog >= POISON_FROM) {
            give(player, MobEffects.POISON, LINGER_TICKS);
        }
    }

    private static void give(ServerPlayer player, Holder<MobEffect> effect, int ticks) {
        // The effect is applied at amplifier 0, ambient, with particles and icon shown. Re-giving
        // it each check refreshes its duration.
        player.addEffect(new MobEffectInstance(effect, ticks, 0, true, true, true));
    }
}
