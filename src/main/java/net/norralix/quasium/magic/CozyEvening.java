package net.norralix.quasium.magic;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.level.biome.Biome;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.entity.SeatEntity;

/**
 * Cozy Evening: fires when the player sits in a kaif zone while it rains at their
 * position, a tamed cat is within 8 blocks and a lofi disc plays within 16 blocks.
 */
public final class CozyEvening {

    private CozyEvening() {
    }

    /** Trigger key of the advancement. */
    public static final String EVENT = "cozy_evening";

    /** Checked once per second. */
    private static final int CHECK_TICKS = 20;
    private static final double CAT_REACH = 8.0;
    private static final int DISC_REACH = 16;

    public static void tick(ServerPlayer player) {
        // Keyed to game time, so every player is checked on the same tick.
        if (player.level().getGameTime() % CHECK_TICKS == 0) check(player);
    }

    public static void check(ServerPlayer player) {
        // Fires on every check while the conditions hold, not only when they start.
        if (holds(player)) SmokecraftTrigger.fire(player, EVENT);
    }

    public static boolean holds(ServerPlayer player) {
        if (!SeatEntity.isSeated(player)) return false; // sitting by the rain, not standing in it
        if (PlayerZones.tier(player) == 0) return false; // must be inside a kaif zone
        ServerLevel level = player.serverLevel();
        // Level-wide rain comes first, then the biome at the player must actually rain there
        // rather than snow or stay dry.
        if (!level.isRaining()) return false;
        BlockPos pos = player.blockPosition();
        if (level.getBiome(pos).value().getPrecipitationAt(pos) != Biome.Precipitation.RAIN) return false;
        // Any tamed cat nearby counts.
        if (level.getEntitiesOfClass(Cat.class, player.getBoundingBox().inflate(CAT_REACH),
                TamableAnimal::isTame).isEmpty()) return false;
        // Measured from the player's block position.
        return KaifZones.lofiPlayingNear(level, pos, DISC_REACH);
    }
}
