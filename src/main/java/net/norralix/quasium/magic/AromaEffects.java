package net.norralix.quasium.magic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Short aroma effects from an essence's primary flavor. Each application marks the flavor
 * as active for {@link #EFFECT_TICKS}; most flavors also grant an effect.
 *
 * Flavors:
 * mint - mining speed; lavender - resets time since rest, slow falling;
 * coffee - night vision; berry/watermelon - saturation, at most once every 30 seconds;
 * ice - fire resistance; nether - strength and a higher grams multiplier;
 * anise - hides the player from mobs.
 */
public final class AromaEffects {

    private AromaEffects() {}

    public static final int REFRESH_TICKS = 100;

    /** About 7 seconds. */
    private static final int EFFECT_TICKS = 140;

    /** Minimum game-time gap between two saturation feeds (30 seconds). */
    private static final int SATURATION_EVERY_TICKS = 600;
    /**
     * Added to EFFECT_TICKS, so ice grants 240 ticks of fire resistance.
     */
    private static final int FIRE_RESIST_TICKS = 100;

    /**
     * @param flavor primary flavor only
     * @param until  server game time the aroma is still in the air
     */
    private record Scent(String flavor, long until) {}

    /**
     * Server-wide and keyed by player UUID. Entries stay until forget is called.
     */
    private static final Map<UUID, Scent> ACTIVE = new HashMap<>();
    private static final Map<UUID, Long> LAST_FEED = new HashMap<>();

    /** Mixed essences are named {@code a+b}; the aroma belongs to the base. */
    public static String primaryFlavor(String essenceId) {
        // Null or blank ids give "", which makes apply do nothing.
        if (essenceId == null || essenceId.isBlank()) return "";
        int plus = essenceId.indexOf('+');
        // "mint+coffee" gives "mint". "+coffee" gives "", so it has no aroma.
        return plus < 0 ? essenceId : essenceId.substring(0, plus);
    }

    /** Server side: marks the primary flavor as active and applies its effect. */
    public static void apply(ServerPlayer player, String essenceId) {
        String flavor = primaryFlavor(essenceId);
        if (flavor.isEmpty()) return;

        long now = player.level().getGameTime();
        // Each application overwrites the previous scent, so a new flavor ends anise's or nether's
        // passive at once.
        ACTIVE.put(player.getUUID(), new Scent(flavor, now + EFFECT_TICKS));

        switch (flavor) {
            case "mint" -> give(player, MobEffects.DIG_SPEED, EFFECT_TICKS);
            case "lavender" -> {
                // Resetting the time since rest keeps phantoms away.
                player.resetStat(Stats.CUSTOM.get(Stats.TIME_SINCE_REST));
                give(player, MobEffects.SLOW_FALLING, EFFECT_TICKS);
            }
            // Night vision flickers during its last 200 ticks.
            case "coffee" -> give(player, MobEffects.NIGHT_VISION, EFFECT_TICKS + 200);
            // Berry and watermelon still mark the scent, but feeding keeps its own cooldown.
            case "berry", "watermelon" -> feed(player, now);
            case "ice" -> give(player, MobEffects.FIRE_RESISTANCE, EFFECT_TICKS + FIRE_RESIST_TICKS);
            case "nether" -> give(player, MobEffects.DAMAGE_BOOST, EFFECT_TICKS);
            default -> { /* anise is passive, see hidesFromMobs */ }
        }
    }

    /** Grants a tick of saturation, at most once per {@link #SATURATION_EVERY_TICKS} per player. */
    public static void feed(ServerPlayer player, long now) {
        Long last = LAST_FEED.get(player.getUUID());
        // The first feed always passes. Fed at tick 1000, the next feed is allowed from tick 1600.
        if (last != null && now - last < SATURATION_EVERY_TICKS) return;
        LAST_FEED.put(player.getUUID(), now);
        // One tick of saturation, ambient and without particles.
        player.addEffect(new MobEffectInstance(MobEffects.SATURATION, 1, 0, true, false));
    }

    private static void give(ServerPlayer player, Holder<MobEffect> effect, int ticks) {
        // ambient, no particles, icon shown
        player.addEffect(new MobEffectInstance(effect, ticks, 0, true, false, true));
    }

    /** The flavor currently in the air, or null once it has expired. */
    @Nullable public static String activeFlavor(Player player) {
        Scent scent = ACTIVE.get(player.getUUID());
        // The end tick is inclusive: a scent applied at tick 1000 is active through tick 1140.
        return scent != null && scent.until >= player.level().getGameTime() ? scent.flavor : null;
    }

    /** Anise's passive: mobs do not see the player. */
    public static boolean hidesFromMobs(Player player) {
        return "anise".equals(activeFlavor(player));
    }

    /** Nether's passive: a 1.2x grams multiplier. */
    public static float gramsMultiplier(Player player) {
        return "nether".equals(activeFlavor(player)) ? 1.2f : 1.0f;
    }

    /** Drops the active flavor and the feed cooldown of a player. */
    public static void forget(java.util.UUID playerId) {
        ACTIVE.remove(playerId);
        // Both maps are cleared, so the player starts again with no scent and no feed cooldown.
        LAST_FEED.remove(playerId);
    }
}
