package net.norralix.quasium.client;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.fluid.SmokeSea;
import net.norralix.quasium.smokelands.portal.SmokePortals;
import net.norralix.quasium.smokelands.storm.CinderStorm;

/**
 * The Smokelands crossing end to end: the portal turns low kaif away and lets kaif 80
 * through onto dry land with a return portal, each of the four biomes is found and
 * photographed, the smoke sea holds up kaif 65 and sinks kaif 50, and a cinder storm is
 * shown over the ash dunes.
 */
final class ClientAutotestSmokelands {

    /** The lower corner of the portal frame. */
    private static final BlockPos FRAME = ClientAutotest.ORIGIN.offset(12, 0, 12);
    /**
     * The lowest interior cell of the frame, one block in from the left edge and one up from the
     * bottom.
     */
    private static final BlockPos INSIDE = FRAME.offset(1, 1, 0);

    /** How far the biome search reaches, in blocks. */
    private static final int SEARCH = 1200;

    /** The four lands, in the order they are visited. */
    private static final List<ResourceKey<Biome>> TOUR = List.of(
            SmokelandsDimension.ASH_DUNES,
            SmokelandsDimension.COAL_MARSH,
            SmokelandsDimension.NICOTINE_JUNGLE,
            SmokelandsDimension.SMOKE_SEA);

    /** The y of the smoke sea surface that {@link #standOnSea} found. */
    private static double seaSurface;

    private ClientAutotestSmokelands() {
    }

    static int schedule(int start) {
        int s = start;

        // === Kaif 79 stands in the frame and has to be turned away. ===========
        ClientAutotest.server(s, ClientAutotestSmokelands::buildPortal);
        // Five ticks after the frame is built and lit.
        ClientAutotest.server(s + 5, p -> walkIn(p, 79));
        ClientAutotest.shot(s + 25, "v10_01_portal_refused");
        s += 28;

        // === Kaif 80 goes through. ============================================
        ClientAutotest.server(s, p -> {
            // Kaif 79 has stood in the lit frame for 28 ticks by now.
            if (SmokelandsDimension.contains(p.level())) {
                ClientAutotest.fail("kaif 79 got through the smoke portal");
            }
            walkIn(p, 80);
        });
        // Arrival is checked 62 ticks after kaif 80 walks in.
        ClientAutotest.server(s + 62, ClientAutotestSmokelands::checkArrival);
        ClientAutotest.shot(s + 122, "v10_02_arrival");
        s += 127;

        // === The four lands, one screenshot each. =============================
        for (int i = 0; i < TOUR.size(); i++) {
            ResourceKey<Biome> biome = TOUR.get(i);
            // Screenshots are named v10_03 to v10_06. The single digit holds only while TOUR has
            // at most seven lands.
            ClientAutotest.server(s, p -> visit(p, biome));
            ClientAutotest.shot(s + 110, "v10_0" + (3 + i) + "_"
                    + biome.location().getPath());
            s += 115;
        }

        // === Sinking, and the storm's sky. ====================================
        ClientAutotest.server(s, p -> standOnSea(p, 65));
        ClientAutotest.server(s + 50, p -> {
            // Kaif 65 may dip at most 0.3 below the surface within 50 ticks.
            if (p.getY() < seaSurface - 0.3) {
                ClientAutotest.fail("kaif 65 sank into the smoke sea at y " + p.getY());
            }
            // Dropped to 50 in place, so the next check sees the same column sink.
            PlayerKaifData.setKaifValue(p, 50);
        });
        ClientAutotest.shot(s + 70, "v10_07_sinking");
        ClientAutotest.server(s + 90, p -> {
            // After 40 more ticks the player must be at least 0.5 below the surface.
            if (p.getY() > seaSurface - 0.5) {
                ClientAutotest.fail("kaif 50 stayed on top of the smoke sea at y " + p.getY());
            }
            if (!SmokeSea.sinking(p)) {
                ClientAutotest.fail("kaif 50 in the smoke sea does not count as sinking");
            }
        });
        // Low kaif, a storm started by hand, and the ash dunes to watch it from.
        ClientAutotest.server(s + 95, p -> {
            PlayerKaifData.setKaifValue(p, 15);
            CinderStorm.of(p.serverLevel()).start(p.serverLevel());
            visit(p, SmokelandsDimension.ASH_DUNES);
        });
        ClientAutotest.shot(s + 200, "v10_08_cinder_storm");
        ClientAutotest.server(s + 205, ClientAutotestSmokelands::goHome);

        return s + 260;
    }

    private static void buildPortal(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // A 4 wide, 5 tall frame in the x-y plane. The border is quasium blocks and the 2 by 3
        // interior is cleared to air.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 5; y++) {
                boolean edge = x == 0 || x == 3 || y == 0 || y == 4;
                level.setBlockAndUpdate(FRAME.offset(x, y, 0),
                        edge ? ModBlocks.QUASIUM_BLOCK.get().defaultBlockState()
                                : Blocks.AIR.defaultBlockState());
            }
        }
        if (!SmokePortals.light(level, INSIDE)) {
            ClientAutotest.fail("the autotest frame of quasium blocks did not light");
        }
    }

    private static void checkArrival(ServerPlayer player) {
        // Kaif 80 has to arrive in the Smokelands, out of the smoke, with the return
        // portal right in front of it.
        if (!SmokelandsDimension.contains(player.level())) {
            ClientAutotest.fail("kaif 80 did not get through the smoke portal");
            return;
        }
        BlockPos feet = player.blockPosition();
        if (SmokeSea.isIn(player.level(), feet)) {
            ClientAutotest.fail("the arrival spot " + feet + " is flooded with smoke");
        }
        // The return portal must fill the block just north of the arrival feet.
        if (!player.level().getBlockState(feet.north()).is(SmokePortals.PORTAL.get())) {
            ClientAutotest.fail("no return portal in front of the arrival spot " + feet
                    + ", found " + player.level().getBlockState(feet.north()));
        }
    }

    private static void walkIn(ServerPlayer player, int kaif) {
        // Kaif is set before the teleport, so the player already has it on entering the frame.
        PlayerKaifData.setKaifValue(player, kaif);
        // Into the middle of the frame.
        player.connection.teleport(INSIDE.getX() + 0.5, INSIDE.getY(),
                INSIDE.getZ() + 0.5, 180.0F, 0.0F);
    }

    /** A spot a screenshot can stand on and see the land. */
    private static void visit(ServerPlayer player, ResourceKey<Biome> biome) {
        ServerLevel level = player.serverLevel();
        // Samples every 32 blocks across and 64 up within SEARCH. Returns null when the biome is
        // not found.
        Pair<BlockPos, Holder<Biome>> found = level.findClosestBiome3d(
                h -> h.is(biome), player.blockPosition(), SEARCH, 32, 64);
        if (found == null) {
            ClientAutotest.fail("no " + biome.location() + " within " + SEARCH + " blocks of the arrival");
            return;
        }
        BlockPos column = found.getFirst();
        // Load the chunk before reading its height.
        level.getChunk(column.getX() >> 4, column.getZ() >> 4);
        // The heightmap gives the first y above the top blocking block. Standing at surface + 6,
        // the view pitched 20° down sees the ground.
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
        // Six blocks above the surface and looking down.
        player.teleportTo(level, column.getX() + 0.5, surface + 6, column.getZ() + 0.5,
                135.0F, 20.0F);
    }

    /** Puts the player on top of the nearest smoke sea column with the given kaif. */
    private static void standOnSea(ServerPlayer player, int kaif) {
        ServerLevel level = player.serverLevel();
        BlockPos here = player.blockPosition();
        Pair<BlockPos, Holder<Biome>> found = level.findClosestBiome3d(
                h -> h.is(SmokelandsDimension.SMOKE_SEA), here, SEARCH, 8, 64);
        // With no sea found, the current column is used and the smoke check below reports it.
        BlockPos column = found == null ? here : found.getFirst();
        level.getChunk(column.getX() >> 4, column.getZ() >> 4);
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
        // The block right under the surface has to be smoke.
        if (!SmokeSea.isIn(level, new BlockPos(column.getX(), surface - 1, column.getZ()))) {
            ClientAutotest.fail("the smoke sea column at " + column + " has no smoke on top");
        }
        // Read by the later checks at s + 50 and s + 90. It holds stale or zero values if this
        // step did not run first.
        seaSurface = surface;
        PlayerKaifData.setKaifValue(player, kaif);
        // 0.05 above the surface, so the player starts resting on it rather than inside it.
        player.teleportTo(level, column.getX() + 0.5, surface + 0.05, column.getZ() + 0.5,
                0.0F, 30.0F);
    }

    private static void goHome(ServerPlayer player) {
        // Back in the overworld, two blocks south of the frame's left interior column, facing it.
        ServerLevel overworld = player.server.overworld();
        player.teleportTo(overworld, FRAME.getX() + 1.5, FRAME.getY() + 1, FRAME.getZ() + 2.5,
                180.0F, 15.0F);
    }
}
