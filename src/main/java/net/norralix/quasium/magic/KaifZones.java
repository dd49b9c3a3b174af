package net.norralix.quasium.magic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;
import net.norralix.quasium.compat.SableCompat;
import net.norralix.quasium.ecology.EcologyTicker;
import net.norralix.quasium.golem.WorkerGolem;
import net.norralix.quasium.particle.ModParticles;

/**
 * Tier rules for kaif zones and what a zone applies each time it spreads. {@link HookahZone} holds
 * the per-base state.
 */
public final class KaifZones {

    /** Tick interval passed to the ecology zone tick. */
    public static final int TICK_INTERVAL = 10;

    /** Blocks that count as lounge furniture. */
    public static final TagKey<Block> LOUNGE_FURNITURE =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("quasium", "lounge_furniture"));

    /** The song that widens a zone while a nearby jukebox plays it. */
    public static final ResourceKey<JukeboxSong> LOFI_SONG =
            ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.fromNamespaceAndPath("quasium", "lofi_kaif_beats"));

    /** Smokers needed before furniture can lift a zone to tier 3. */
    public static final int NIRVANA_SMOKERS = 3;

    /** How long a tier's ring stays held after it was last reached. */
    public static final int TIER_HOLD_TICKS = 200;

    /**
     * Particles sent per spread to mark the ring's edge.
     */
    private static final int BOUNDARY_PARTICLES = 8;

    private KaifZones() {}

    /**
     * The tier for a smoker count: 3 with enough smokers and furniture, 2 with two or more smokers
     * or modules, 1 for a single smoker, 0 for none.
     */
    public static int tierFor(int smokers, boolean modulesOnline, int furniture) {
        // Zero or negative smokers give tier 0, even with modules online.
        if (smokers <= 0) return 0;
        // Modules don't help toward tier 3. For example, three smokers reach it only once the
        // furniture count meets NIRVANA_FURNITURE.
        if (smokers >= NIRVANA_SMOKERS && furniture >= Config.NIRVANA_FURNITURE.getAsInt()) return 3;
        // Modules lift a single smoker to tier 2.
        if (smokers >= 2 || modulesOnline) return 2;
        return 1;
    }

    /** A tier's ring radius. */
    public static int radiusFor(int tier) {
        // Tier 3 and every other value, 0 included, fall to the tier-3 radius.
        return switch (tier) {
            case 1 -> Config.ZONE_RADIUS_T1.getAsInt();
            case 2 -> Config.ZONE_RADIUS_T2.getAsInt();
            default -> Config.ZONE_RADIUS_T3.getAsInt();
        };
    }

    /**
     * Spreads a zone for one tick: runs the ecology zone tick, offers the zone to players in range,
     * vibes golems in range and shows particles on the ring's edge.
     */
    public static void spread(ServerLevel level, BlockPos center, int tier, int earned, int radius,
                              String flavor, int color) {
        // Tier 0 applies nothing, not even the ecology tick.
        if (tier <= 0) return;
        EcologyTicker.zoneTick(level, center, TICK_INTERVAL);
        long now = level.getGameTime();
        Vec3 centerVec = Vec3.atCenterOf(center);
        // Squared distances avoid a square root. The cast before multiplying keeps a large radius
        // from overflowing int.
        double radiusSqr = (double) radius * radius;

        for (ServerPlayer player : level.players()) {
            // Spectators get no zone.
            if (!player.isSpectator() && SableCompat.distanceSqr(player, centerVec) <= radiusSqr) {
                PlayerZones.offer(player, tier, earned, flavor, color, now);
            }
        }

        // Box query first, then narrowed to the circle.
        for (WorkerGolem golem : level.getEntitiesOfClass(WorkerGolem.class,
                new AABB(center).inflate(radius), g -> g.distanceToSqr(centerVec) <= radiusSqr)) {
            golem.vibe(now);
        }

        // Note smoke on the ring's edge so the boundary shows.
        for (int i = 0; i < BOUNDARY_PARTICLES; i++) {
            // The angle is uniform, so particles land on the circle at horizontal distance radius,
            // between 0 and 1 block above the centre.
            double angle = level.random.nextDouble() * Math.PI * 2.0D;
            level.sendParticles(ModParticles.noteSmoke(color),
                    centerVec.x + Math.cos(angle) * radius,
                    centerVec.y + level.random.nextDouble(),
                    centerVec.z + Math.sin(angle) * radius, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /** Counts lounge furniture within {@code radius} of the base, two blocks up and down. */
    public static int countFurniture(ServerLevel level, BlockPos center, int radius) {
        int raw = 0;
        // The sphere test below uses all three axes. With radius 4, a block 4 east counts, but one
        // at (3, 0, 3) does not, since 18 > 16.
        for (BlockPos at : BlockPos.betweenClosed(center.offset(-radius, -2, -radius),
                center.offset(radius, 2, radius))) {
            if (at.distSqr(center) > (double) radius * radius) continue;
            if (level.getBlockState(at).is(LOUNGE_FURNITURE)) {
                raw++;
            }
        }
        return raw;
    }

    /** True when a jukebox within {@code radius} is playing the lofi song. */
    public static boolean lofiPlayingNear(ServerLevel level, BlockPos center, int radius) {
        // Covers every chunk the square around the base touches.
        ChunkPos min = new ChunkPos(center.offset(-radius, 0, -radius));
        ChunkPos max = new ChunkPos(center.offset(radius, 0, radius));
        for (int cx = min.x; cx <= max.x; cx++) {
            for (int cz = min.z; cz <= max.z; cz++) {
                if (!level.hasChunk(cx, cz)) continue; // never load a chunk just to ask about a jukebox
                for (BlockEntity block : level.getChunk(cx, cz).getBlockEntities().values()) {
                    // The distance is measured between block positions, not block centres.
                    if (block instanceof JukeboxBlockEntity jukebox && block.getBlockPos().distSqr(center) <= (double) radius * radius
                            && playsLofi(level, jukebox)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** True when the jukebox is playing the lofi song, checked by registry key. */
    private static boolean playsLofi(ServerLevel level, JukeboxBlockEntity jukebox) {
        // Bails out before the registry lookup when nothing is playing.
        if (!jukebox.getSongPlayer().isPlaying() || jukebox.getSongPlayer().getSong() == null) return false;
        return level.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG)
                .getResourceKey(jukebox.getSongPlayer().getSong())
                .filter(LOFI_SONG::equals)
                .isPresent();
    }
}
