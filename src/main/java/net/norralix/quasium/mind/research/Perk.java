package net.norralix.quasium.mind.research;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.mind.ClientMind;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.mind.MindMath;

import org.jetbrains.annotations.Nullable;

/// Perks granted by finished research. The percentages live in [MindConfig];
/// ownership is stored in [MindData], and the hooks below apply each perk.
public enum Perk {
    IRON_LUNGS,
    CHARCOAL_BURNER,
    SOMMELIER,
    STONE_FACE,
    ZEN,
    SMOKE_RINGS,
    ENLIGHTENED,
    DREAM_CONTROL,
    FOCUS_TWO,
    CONDENSATES;

    private static final String RING_READY_AT = "RingPerkReadyAt";

    public String id() {
        // The id is the lowercased constant name, so SMOKE_RINGS becomes "smoke_rings". Stored and
        // synced perk strings must match it.
        return name().toLowerCase(Locale.ROOT);
    }

    /// Server reads the stored perks; the client reads the synced set.
    public boolean ownedBy(Player player) {
        return player.level().isClientSide ? ClientMind.perk(id()) : MindData.has(player, "Perks", id());
    }

    public static boolean known(String id) {
        for (Perk perk : values()) {
            if (perk.id().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /// Iron Lungs: less air spent.
    public static int air(Player player, int base) {
        if (!IRON_LUNGS.ownedBy(player)) {
            return base;
        }
        // Air shrinks by the percent: base 10 at 25% gives 7.5, which is rounded with the player's
        // random float.
        return MindMath.round(base * (1.0F - MindConfig.IRON_LUNGS_PCT.getAsInt() / 100.0F), player.getRandom().nextFloat());
    }

    /// Smoke Rings: once per cooldown a ring is queued with no offset.
    public static int ringOffset(ServerPlayer player, int offsetMs) {
        long now = player.level().getGameTime();
        if (SMOKE_RINGS.ownedBy(player) && now >= MindData.time(player, RING_READY_AT)) {
            // Cooldown seconds times 20 ticks per second gives the game tick when the next free
            // ring is ready. It is only moved forward when a ring is actually given zero offset.
            MindData.setTime(player, RING_READY_AT, now + MindConfig.SMOKE_RINGS_COOLDOWN_SECONDS.getAsInt() * 20L);
            return 0;
        }
        return offsetMs;
    }

    /// Iron Lungs multiplier; 1 without the perk.
    public static float lungMultiplier(Player player) {
        // Unlike air(), this grows with the percent: 25% gives 1.25.
        return IRON_LUNGS.ownedBy(player) ? 1.0F + MindConfig.IRON_LUNGS_PCT.getAsInt() / 100.0F : 1.0F;
    }

    /// Charcoal Burner multiplier; 1 without a player or the perk.
    public static float coolingMultiplier(Player player) {
        // 40% gives 0.6. A null player counts as not owning the perk.
        return player != null && CHARCOAL_BURNER.ownedBy(player)
                ? 1.0F - MindConfig.CHARCOAL_BURNER_PCT.getAsInt() / 100.0F : 1.0F;
    }

    /// Focus Two: raises a cast bonus by the configured percent.
    public static int focusBonus(@Nullable Player caster, int bonus) {
        if (caster == null || !FOCUS_TWO.ownedBy(caster)) {
            return bonus;
        }
        // A bonus of 10 at 50% gives 15. Math.round rounds halves up.
        return Math.round(bonus * (100 + MindConfig.FOCUS_TWO_PCT.getAsInt()) / 100.0F);
    }
}
