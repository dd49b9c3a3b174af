package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.entity.SeatEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.CozyEvening;
import net.norralix.quasium.magic.HookahZone;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.network.ZoneRingPacket;

/** Game tests for the Cozy Evening condition and for the rings a hookah zone rolls. Both run on
 *  the "empty" template and set every block they need themselves. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class LofiGameTests {

    private static final String COZY_EVENING = "smokecraft/cozy_evening";

    private static final BlockPos CUSHION = new BlockPos(4, 1, 4);
    private static final BlockPos JUKEBOX = new BlockPos(1, 1, 4);
    private static final BlockPos CAT = new BlockPos(6, 1, 4);
    private static final BlockPos HOOKAH = new BlockPos(4, 1, 4);
    private static final int RING_COLOR = 0x7F6AA8;

    private LofiGameTests() {
    }

    /** Cozy Evening needs rain, the lofi disc playing, a seat on a cushion, a kaif zone and a tamed
     *  cat; each is taken away in turn to check that the evening no longer holds. The weather is
     *  restored on every path out. */
    @GameTest(template = "empty", batch = "lofi_rain")
    public static void cozyEveningNeedsRainTheDiscACushionAZoneAndATamedCat(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Keeps the weather as it was, for the finally block to restore.
        boolean wasRaining = level.getLevelData().isRaining();
        float rainLevel = level.getRainLevel(1.0F);

        helper.setBlock(CUSHION, LoungeBlocks.LOUNGE_CUSHION.get());
        helper.setBlock(JUKEBOX, Blocks.JUKEBOX);
        JukeboxBlockEntity jukebox = helper.getBlockEntity(JUKEBOX);
        ItemStack disc = new ItemStack(ModItems.MUSIC_DISC_LOFI_KAIF_BEATS.get());
        // Copies go in, so the same disc stack can be put back in later after the jukebox is
        // emptied.
        jukebox.setTheItem(disc.copy());
        Cat cat = helper.spawn(EntityType.CAT, CAT);
        cat.setTame(true, false);

        ServerPlayer player = AdvancementTestKit.realPlayer(helper, "cozy-listener");
        Vec3 spot = helper.absoluteVec(Vec3.atBottomCenterOf(CUSHION));
        player.moveTo(spot.x, spot.y, spot.z);
        // Put the player straight into a tier I zone.
        PlayerZones.offer(player, 1, 1, "", 0xCCCCCC, level.getGameTime());

        // Rain for 6000 ticks with no thunder. The raining flag alone does not make it rain at
        // once, so the next line sets the rain level directly.
        level.setWeatherParameters(0, 6000, true, false);
        level.setRainLevel(1.0F);
        try {
            BlockPos feet = player.blockPosition();
            // A cold biome would give snow and fail the evening for the wrong reason, so this is
            // checked as setup first.
            helper.assertTrue(level.getBiome(feet).value().getPrecipitationAt(feet) == Biome.Precipitation.RAIN,
                    "the test world should rain here, not snow");
            helper.assertTrue(jukebox.getSongPlayer().isPlaying()
                            && PlayerZones.tier(player) == 1,
                    "setup: the disc plays and the player stands in a tier I zone");
            helper.assertFalse(CozyEvening.holds(player), "standing next to the cushion does not count");

            helper.assertTrue(SeatEntity.sit(player, helper.absolutePos(CUSHION)),
                    "the player should sit down on the cushion");
            helper.assertTrue(CozyEvening.holds(player),
                    "rain, the disc, a cushion, a zone and a tamed cat make the evening");

            // Only the rain level drops; the raining flag stays set, so this checks that the level
            // alone ends the evening.
            level.setRainLevel(0.0F);
            helper.assertFalse(CozyEvening.holds(player), "no rain, no evening");
            level.setRainLevel(1.0F);

            jukebox.setTheItem(ItemStack.EMPTY);
            helper.assertFalse(CozyEvening.holds(player), "the disc has to play");
            jukebox.setTheItem(disc.copy());

            PlayerZones.forget(player.getUUID());
            helper.assertFalse(CozyEvening.holds(player), "outside a kaif zone it is just a rainy day");
            PlayerZones.offer(player, 1, 1, "", 0xCCCCCC, level.getGameTime());

            cat.setTame(false, false);
            helper.assertFalse(CozyEvening.holds(player), "a wild cat does not count");
            // A real check with a wild cat must not award the advancement.
            CozyEvening.check(player);
            helper.assertFalse(AdvancementTestKit.earned(player, COZY_EVENING), "no achievement without a tamed cat");

            cat.setTame(true, false);
            CozyEvening.check(player);
            helper.assertTrue(AdvancementTestKit.earned(player, COZY_EVENING),
                    "the full evening earns smokecraft/cozy_evening");
            AdvancementHolder advancement = level.getServer().getAdvancements()
                    .get(ResourceLocation.fromNamespaceAndPath("quasium", COZY_EVENING));
            // A missing display counts as not hidden, so the assertion fails if the advancement
            // has no display.
            helper.assertTrue(advancement.value().display().map(DisplayInfo::isHidden).orElse(false),
                    "smokecraft/cozy_evening should stay hidden until earned");
        } finally {
            // Undo the seat, advancement listeners, zone and weather so later tests start clean.
            player.stopRiding();
            // Stops the listeners set up for the test player, so they do not outlive the test.
            player.getAdvancements().stopListening();
            PlayerZones.forget(player.getUUID());
            // Restores the raining flag but always clears thunder.
            level.setWeatherParameters(0, 0, wasRaining, false);
            level.setRainLevel(rainLevel);
        }
        helper.succeed();
    }

    /** A zone rolls a ring when it enters a tier, but not for a tier it has held within the last
     *  ten seconds. Flickering between tiers inside that window rolls nothing more; tier II after
     *  ten seconds at tier I rolls again. */
    @GameTest(template = "empty", batch = "lofi_ring", timeoutTicks = 240)
    public static void aZoneRollsARingOnlyForATierItHasNotHeldForTenSeconds(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos hookah = helper.absolutePos(HOOKAH);
        List<CustomPacketPayload> received = new ArrayList<>();
        ServerPlayer watcher = AdvancementTestKit.realPlayer(helper, "ring-watcher", received);
        Vec3 spot = helper.absoluteVec(Vec3.atBottomCenterOf(HOOKAH.east(2)));
        watcher.moveTo(spot.x, spot.y, spot.z);
        // The watcher has to be in the level before chunks can be sent to it and it can track the
        // hookah chunk.
        level.addNewPlayer(watcher);
        // Send the watcher its chunks so it tracks the hookah chunk.
        watcher.connection.chunkSender.sendNextChunks(watcher);
        HookahZone zone = new HookahZone();
        zone.notePuff(UUID.randomUUID(), level.getGameTime());

        try {
            helper.assertTrue(level.getChunkSource().chunkMap.getPlayers(new ChunkPos(hookah), false)
                            .contains(watcher),
                    "setup: the watcher should see the hookah chunk");

            // Two ticks at tier I roll a single ring to the tier I edge.
            zone.tick(level, hookah, true, false, "", RING_COLOR);
            // The second tick at the same tier must not roll another ring.
            zone.tick(level, hookah, true, false, "", RING_COLOR);
            List<ZoneRingPacket> rings = rings(received, hookah);
            helper.assertTrue(rings.size() == 1 && rings.getFirst().radius() == Config.ZONE_RADIUS_T1.getAsInt()
                    && rings.getFirst().color() == RING_COLOR,
                    "a new tier I zone rolls one ring to its edge, got " + rings);

            // The rise to tier II rolls one more ring, to the tier II edge.
            zone.tick(level, hookah, true, true, "", RING_COLOR);
            rings = rings(received, hookah);
            helper.assertTrue(rings.size() == 2 && rings.getLast().radius() == Config.ZONE_RADIUS_T2.getAsInt(),
                    "the rise to tier II rolls a second ring to the tier II edge, got " + rings);

            // Three dips to tier I and straight back: inside the window no new ring rolls.
            for (int flicker = 0; flicker < 3; flicker++) {
                zone.tick(level, hookah, true, false, "", RING_COLOR);
                zone.tick(level, hookah, true, true, "", RING_COLOR);
            }
            helper.assertTrue(rings(received, hookah).size() == 2,
                    "a zone flickering 2-1-2 inside ten seconds rolls no more rings");
        } catch (RuntimeException failure) {
            leave(level, watcher);
            throw failure;
        }

        // Hold tier I for just over ten seconds, ticking the zone every ten game ticks; then
        // tier II rolls a ring again.
        helper.startSequence()
                .thenExecuteFor(201, () -> {
                    if (level.getGameTime() % 10L == 0L) {
                        zone.tick(level, hookah, true, false, "", RING_COLOR);
                    }
                })
                .thenExecute(() -> {
                    try {
                        helper.assertTrue(rings(received, hookah).size() == 2,
                                "ten seconds back at tier I roll no ring");
                        zone.tick(level, hookah, true, true, "", RING_COLOR);
                        helper.assertTrue(rings(received, hookah).size() == 3,
                                "tier II after ten seconds without it rolls a ring again");
                    } finally {
                        leave(level, watcher);
                    }
                })
                .thenSucceed();
    }

    /**
     * Keeps only ring packets for this hookah, in the order they arrived, so getFirst and getLast
     * are the first and latest rolls.
     */
    private static List<ZoneRingPacket> rings(List<CustomPacketPayload> received, BlockPos hookah) {
        return received.stream()
                .filter(payload -> payload instanceof ZoneRingPacket ring && ring.hookah().equals(hookah))
                .map(ZoneRingPacket.class::cast)
                .toList();
    }

    /**
     * Shared cleanup for the ring test, run on both the failure path and the success path.
     */
    private static void leave(ServerLevel level, ServerPlayer watcher) {
        level.removePlayerImmediately(watcher, Entity.RemovalReason.DISCARDED);
        watcher.getAdvancements().stopListening();
        PlayerZones.forget(watcher.getUUID());
    }
}
