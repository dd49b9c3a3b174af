package net.norralix.quasium.smokelands.world;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.norralix.quasium.mind.Perception;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.SmokelandsSounds;

/**
 * Lets a player who carries the sight uncover veiled ruins in the Smoke Dunes
 * by coming close to them.
 * <p>
 * {@link #sees(Player)} decides who has the sight: it reads the
 * {@code quasium.sees_ruins} entity tag on the player, so whatever grants the
 * sight only has to add that tag.
 */
@EventBusSubscriber(modid = "quasium")
public final class RuinsSight
{
    /** How often, in ticks, to look for nearby veiled ruins. */
    private static final int LOOK_EVERY = 20;

    /** How many chunks out from the seer's chunk the survey looks, on each side. */
    private static final int CHUNK_REACH = 2;
    /**
     * How long a chunk survey is trusted before it is worked out again, in
     * ticks.
     */
    private static final int SURVEY_TICKS = 200;

    /**
     * One survey's worth of answer: every ruin starting within the
     * {@linkplain #CHUNK_REACH reach} of the seer's chunk, gathered once and
     * reused while the seer stays in that chunk and the survey is fresh.
     */
    private record Survey(ServerLevel level, ChunkPos chunk, long takenAt, Set<StructureStart> ruins)
    {
        /**
         * A survey holds only for the same level object, the same chunk, and under SURVEY_TICKS of
         * game time. Changing dimension invalidates it.
         */
        boolean fits(ServerPlayer player)
        {
            return this.level == player.serverLevel()
                && this.chunk.equals(player.chunkPosition())
                && this.level.getGameTime() - this.takenAt < SURVEY_TICKS;
        }
    }

    /** The standing survey per seer, quietly dropped when the player does. */
    private static final Map<ServerPlayer, Survey> SURVEYS = new java.util.WeakHashMap<>();

    private RuinsSight() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event)
    {
        // Client-side player ticks are ignored, and everything below runs on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Each player's own tickCount sets the phase, so checks run about once a second and are
        // spread across players.
        if (player.tickCount % LOOK_EVERY != 0) return;
        if (!SmokelandsDimension.contains(player.level())) return;

        // The cheap checks come first, so no survey is taken for players without the sight.
        if (!sees(player)) return;

        for (StructureStart ruins : survey(player).ruins())
        {
            // Only ruins the seer is actually near count as seen; every ruin in the
            // survey still gets a chance to be revealed.
            if (near(player, ruins.getBoundingBox())) Perception.sawRuins(player);

            // reveal() repeats the sight, distance and loaded checks itself, so calling it for
            // every surveyed ruin is harmless.
            reveal(player, ruins);
        }
    }

    /**
     * This seer's chunk survey, worked out again when they move to another
     * chunk or the old one gets too old — see {@link Survey}.
     */
    private static Survey survey(ServerPlayer player)
    {
        Survey last = SURVEYS.get(player);

        if (last != null && last.fits(player)) return last;

        // Only chunks loaded at this moment are scanned. A ruin in a chunk that loads later
        // appears once the survey expires or the player changes chunk.
        Survey fresh = new Survey(player.serverLevel(), player.chunkPosition(),
            player.serverLevel().getGameTime(), ruinsAround(player));
        // Keyed weakly, so an entry goes once its player object is no longer reachable.
        SURVEYS.put(player, fresh);

        return fresh;
    }

    /** Whether this player carries the sight and is not a spectator. */
    public static boolean sees(Player player)
    {
        // Spectators never have the sight, whatever their tags.
        return !player.isSpectator() && player.getTags().contains("quasium.sees_ruins");
    }

    /** Whether any of this ruin's pieces is still veiled. */
    public static boolean veiled(StructureStart ruins)
    {
        return ruins.getPieces().stream().anyMatch(piece -> piece instanceof RuinsPiece ruin && ruin.veiled());
    }

    /**
     * Uncovers {@code ruins} for {@code seer} when they can truly see it: carrying
     * the sight, close enough, every chunk the ruin stands in loaded, and no
     * player inside the site. Returns whether the ruin was revealed.
     */
    public static boolean reveal(ServerPlayer seer, StructureStart ruins)
    {
        ServerLevel level = seer.serverLevel();
        BoundingBox box = ruins.getBoundingBox();

        // The loaded check is needed because revealing builds the whole bounding box in one go.
        if (!sees(seer) || !veiled(ruins) || !near(seer, box) || !loaded(level, box)) return false;

        // Never build the ruin over someone: wait until the site is empty.
        if (!level.getEntitiesOfClass(Player.class, AABB.of(box).inflate(1)).isEmpty()) return false;

        for (StructurePiece piece : ruins.getPieces())
        {
            // Each still-veiled piece is built with the level's random source.
            if (piece instanceof RuinsPiece ruin && ruin.veiled()) ruin.reveal(level, level.getRandom());
        }

        // Mark the chunk holding the start as changed so the revealed state gets saved,
        // then show the unveiling with smoke, a sound and a message.
        level.getChunk(ruins.getChunkPos().x, ruins.getChunkPos().z).setUnsaved(true);
        BlockPos middle = box.getCenter();
        // Eighty particles, spread a third of the box span on x and z. A 9-wide box gives a spread
        // of 3.0.
        level.sendParticles(ParticleTypes.LARGE_SMOKE, middle.getX() + 0.5, box.minY() + 2, middle.getZ() + 0.5,
            80, box.getXSpan() / 3.0, 1.5, box.getZSpan() / 3.0, 0.02);
        // A null player means everyone nearby hears the sound, the seer included.
        level.playSound(null, middle, SmokelandsSounds.PORTAL_TRAVEL.get(), SoundSource.AMBIENT, 1.5F, 0.6F);
        // true shows the message above the hotbar rather than in chat.
        seer.displayClientMessage(Component.translatable("quasium.smokelands.ruins_revealed"), true);

        Perception.sawRuins(seer);

        return true;
    }

    /**
     * Every ruin starting in a loaded chunk within {@linkplain #CHUNK_REACH reach}
     * of the seer's chunk, with no filtering by distance.
     */
    private static Set<StructureStart> ruinsAround(ServerPlayer player)
    {
        ServerLevel level = player.serverLevel();
        ChunkPos centre = player.chunkPosition();
        // Ordered set. A start referenced from several chunks in the 5x5 scan is kept only once.
        Set<StructureStart> found = new LinkedHashSet<>();

        for (int x = centre.x - CHUNK_REACH; x <= centre.x + CHUNK_REACH; x++)
            for (int z = centre.z - CHUNK_REACH; z <= centre.z + CHUNK_REACH; z++)
            {
                // hasChunk skips unloaded chunks, so the survey never loads or generates terrain.
                if (!level.hasChunk(x, z)) continue;

                for (StructureStart start : level.structureManager().startsForStructure(
                    new ChunkPos(x, z), structure -> structure.type() == SmokelandsWorldgen.RUINS.get())) {
                    found.add(start);
                }
            }

        return found;
    }

    /** Whether the seer is close enough — see {@link SmokelandsConfig#RUINS_SIGHT_RADIUS}. */
    private static boolean near(Player player, BoundingBox box)
    {
        BlockPos middle = box.getCenter();
        // This compares horizontal distance to the block's centre and ignores height.
        double dx = player.getX() - middle.getX() - 0.5;
        double dz = player.getZ() - middle.getZ() - 0.5;
        int reach = SmokelandsConfig.RUINS_SIGHT_RADIUS.get();

        // The radius is widened to double so squaring it cannot overflow an int. With reach 16, dx
        // = 10 and dz = 12 give 244 <= 256, which counts as near.
        return dx * dx + dz * dz <= (double) reach * reach;
    }

    /** Whether every chunk the ruin stands in is loaded. */
    private static boolean loaded(ServerLevel level, BoundingBox box)
    {
        // The shift by 4 converts block to chunk coordinates and rounds down for negatives: -1 >>
        // 4 = -1.
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++)
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++)
                if (!level.hasChunk(x, z)) return false;

        return true;
    }
}
