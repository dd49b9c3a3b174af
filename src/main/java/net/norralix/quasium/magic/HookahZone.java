package net.norralix.quasium.magic;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.network.ZoneRingPacket;

/**
 * The kaif zone of one lit hookah base: remembers recent smokers (players and golems), golem seat
 * claims on cushions, and a cached lounge-furniture count, and each tick spreads the zone at the
 * tier these earn.
 */
public final class HookahZone {

    /** Ticks between lounge-furniture scans. */
    private static final int FURNITURE_RECHECK_TICKS = 100;

    /** A seat claim lapses after this many ticks without renewal. */
    private static final int SEAT_HOLD_TICKS = 40;

    /** Last puff tick of each smoker. */
    private final Map<UUID, Long> lastPuff = new HashMap<>();

    /** Smokers that are golems. */
    private final Set<UUID> golems = new HashSet<>();

    /** Golem seat claims on cushions, so two golems don't take the same cushion. */
    private final Map<UUID, Seat> seats = new HashMap<>();

    /** Game time until which each tier's ring counts as shown (indexed by tier); the ring packet
     *  is only sent again once this has passed. */
    private final long[] heldUntil = new long[4];

    /** Furniture scan cache. */
    private long furnitureCheckAt;
    /**
     * Refreshed only while three or more smokers are present, so it can be stale below that.
     */
    private int furniture;

    /** A claimed cushion and when the claim was last renewed. */
    private record Seat(BlockPos cushion, long tick) {}

    public void notePuff(UUID player, long now) {
        lastPuff.put(player, now);
    }

    /** Records a golem's puff. */
    public void noteGolemPuff(UUID golem, long now) {
        lastPuff.put(golem, now);
        golems.add(golem);
    }

    /** Smokers still remembered; forgets stale ones first. */
    public int smokers(long now) {
        // Seconds are converted to ticks; 30 s gives 600 ticks.
        long memory = Config.ZONE_SMOKER_MEMORY_SEC.getAsInt() * 20L;
        lastPuff.values().removeIf(tick -> now - tick > memory);
        // This keeps golems a subset of lastPuff, which the subtraction below depends on. For
        // example, 2 players and 5 golems with a limit of 2 count as 2 + 2 = 4.
        golems.retainAll(lastPuff.keySet());
        // Golems count only up to the per-hookah limit.
        return lastPuff.size() - golems.size()
                + Math.min(golems.size(), Config.GOLEMS_PER_HOOKAH.getAsInt());
    }

    /** Golems counted among the smokers, clamped to the per-hookah limit like {@link #smokers}. */
    public int golems(long now) {
        // Called to prune stale smokers before the count is read.
        smokers(now);
        return Math.min(golems.size(), Config.GOLEMS_PER_HOOKAH.getAsInt());
    }

    /** True while {@code smoker}'s last puff is still remembered. */
    public boolean puffedBy(UUID smoker, long now) {
        Long tick = lastPuff.get(smoker);
        // Unlike smokers(), this check removes nothing.
        return tick != null && now - tick <= Config.ZONE_SMOKER_MEMORY_SEC.getAsInt() * 20L;
    }

    /** True if anyone puffed within {@code ticks}. */
    public boolean puffedWithin(long now, int ticks) {
        // Golems count too. Entries here are pruned only by smokers(), so stale ones may still be
        // present.
        for (long tick : lastPuff.values()) {
            if (now - tick <= ticks) {
                return true;
            }
        }
        return false;
    }

    /** Claims or renews {@code cushion} for {@code golem}. Lapsed claims are dropped first; a new
     *  claim is refused once the per-hookah golem limit is reached. */
    public boolean seat(UUID golem, BlockPos cushion, long now) {
        // Lapsed claims are cleared first so they don't use up the limit. A golem renewing its own
        // claim skips the limit check.
        seats.values().removeIf(seat -> now - seat.tick() > SEAT_HOLD_TICKS);
        if (!seats.containsKey(golem) && seats.size() >= Config.GOLEMS_PER_HOOKAH.getAsInt()) {
            return false;
        }
        // Stored as an immutable copy, because the caller's position may be mutable.
        seats.put(golem, new Seat(cushion.immutable(), now));
        return true;
    }

    /** True if another golem holds a live claim on {@code cushion}. */
    public boolean takenByOther(BlockPos cushion, UUID golem, long now) {
        for (Map.Entry<UUID, Seat> seat : seats.entrySet()) {
            // Claims that have lapsed but are not yet removed are ignored by the tick check.
            if (!seat.getKey().equals(golem) && seat.getValue().cushion().equals(cushion)
                    && now - seat.getValue().tick() <= SEAT_HOLD_TICKS) {
                return true;
            }
        }
        return false;
    }

    /** Gives up a claim right away instead of letting it lapse. */
    public void leave(UUID golem) {
        // Does nothing when the golem holds no claim.
        seats.remove(golem);
    }

    /**
     * Runs the zone for one tick: works out the tier from the smokers, modules and furniture,
     * widens the radius for a nearby lofi jukebox, sends the ring to tracking players when the
     * tier's ring isn't held, and spreads the zone.
     */
    public void tick(ServerLevel level, BlockPos pos, boolean smoldering, boolean modular,
                     String flavor, int color) {
        long now = level.getGameTime();
        // An unlit base has no zone.
        int smokers = smoldering ? smokers(now) : 0;
        // Return before the furniture scan, so a zone with no smokers does no scan, sends no ring
        // and spreads nothing.
        if (smokers == 0) {
            return;
        }
        // Furniture only matters from three smokers on.
        if (smokers >= 3 && now >= furnitureCheckAt) {
            // Scans at most once per 100 ticks, always at the tier-3 radius whatever the current
            // tier.
            furnitureCheckAt = now + FURNITURE_RECHECK_TICKS;
            furniture = KaifZones.countFurniture(level, pos, Config.ZONE_RADIUS_T3.getAsInt());
        }
        int tier = KaifZones.tierFor(smokers, modular,
                smokers >= 3 ? furniture : 0);
        // The tier earned by the non-golem smokers alone.
        int people = smokers - golems(now);
        int earned = KaifZones.tierFor(people, modular, people >= 3 ? furniture : 0);

        int radius = KaifZones.radiusFor(tier);
        if (KaifZones.lofiPlayingNear(level, pos, radius)) {
            radius += Config.ZONE_JUKEBOX_BONUS_RADIUS.getAsInt();
        }
        // The tier is at least 1 here because smokers > 0. A ring goes out on a rise to a tier
        // whose hold has passed, but not on a drop within the hold.
        if (now > heldUntil[tier]) {
            PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos),
                    new ZoneRingPacket(pos, radius, color));
        }
        // Holding a tier also holds every tier below it.
        Arrays.fill(heldUntil, 1, tier + 1, now + KaifZones.TIER_HOLD_TICKS);
        KaifZones.spread(level, pos, tier, earned, radius, flavor, color);
    }
}
