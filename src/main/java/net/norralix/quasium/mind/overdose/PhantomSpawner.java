package net.norralix.quasium.mind.overdose;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.mind.MindConfig;

/**
 * Decides when the Smoke Phantom comes for an overdosing player.
 *
 * <p>Phantoms only spawn while the player's overdose stage is 2 or higher, and never during the coma.
 */
public final class PhantomSpawner {
    /** Each player's next haunt tick, in game ticks. Not persisted. */
    private static final Map<UUID, Long> NEXT = new HashMap<>();

    /** How far around the player a phantom looks when counting what already haunts them. */
    private static final double HAUNT_RANGE = 32;

    private PhantomSpawner() {
    }

    /** Rolls this player's haunt: maybe a phantom appears, maybe the timer simply waits. */
    public static void tick(ServerPlayer player) {
        // Only while lingering in the danger window, and never while in the coma.
        if (PlayerOverdoseData.stage(player) < 2 || KaifComa.inComa(player)) {
            NEXT.remove(player.getUUID());
            return;
        }

        long now = player.level().getGameTime();
        if (now < NEXT.getOrDefault(player.getUUID(), now)) {
            return;
        }

        int min = MindConfig.PHANTOM_SPAWN_MIN_SECONDS.getAsInt() * 20;
        int max = Math.max(min, MindConfig.PHANTOM_SPAWN_MAX_SECONDS.getAsInt() * 20);
        // Reset the clock whether or not we spawn: the player always waits between knocks.
        NEXT.put(player.getUUID(), now + player.getRandom().nextIntBetweenInclusive(min, max));

        if (haunting(player) < MindConfig.PHANTOM_MAX_NEARBY.getAsInt()) {
            player.level().addFreshEntity(SmokePhantom.near(player));
        }
    }

    /** How many phantoms already haunt this player, so our own spawns respect the cap. */
    public static int haunting(ServerPlayer player) {
        return player.level().getEntitiesOfClass(SmokePhantom.class,
                player.getBoundingBox().inflate(HAUNT_RANGE),
                phantom -> phantom.haunts(player)).size();
    }

    /** Drops a player's haunt timer. */
    public static void forget(UUID player) {
        NEXT.remove(player);
    }
}
