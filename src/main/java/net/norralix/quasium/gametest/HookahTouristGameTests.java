/*
 * A GameTest for the hookah tourist advancement. A ServerPlayer built in the test calls
 * MindStats.puff at home, in each biome of TRIP, high up, in the Nether and in the End. The test
 * then checks which criteria of the Titles.TOURIST advancement are done. Biomes are rewritten
 * around the player with FillBiomeCommand and put back in a finally block. The last criterion is
 * awarded by hand, then the reward experience and the Hookah Tourist title are checked.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.FillBiomeCommand;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.mind.MindStats;
import net.norralix.quasium.mind.Titles;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class HookahTouristGameTests {
    private static final String TEMPLATE = "empty";
    // Overworld biomes the tourist puffs in, one after another.
    private static final List<ResourceKey<Biome>> TRIP = List.of(Biomes.DESERT, Biomes.SNOWY_PLAINS, Biomes.JUNGLE, Biomes.SWAMP, Biomes.MUSHROOM_FIELDS, Biomes.CHERRY_GROVE, Biomes.DEEP_DARK, Biomes.OCEAN);
    // Each biome fills a 9x9x9 cube centered on the tourist.
    private static final int BIOME_REACH = 4;

    private HookahTouristGameTests() {
    }

    @GameTest(template = TEMPLATE)
    public static void twelvePuffsAroundTheWorldMakeAHookahTourist(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Returns null when the advancement is not loaded, which the next assertion reports.
        AdvancementHolder trip = level.getServer().getAdvancements().get(Titles.TOURIST);
        helper.assertTrue(trip != null, "the hookah tourist advancement is missing");
        // The player is constructed directly and never added to the level, so only his position,
        // level and advancements matter.
        ServerPlayer tourist = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "hookah-tourist"), ClientInformation.createDefault());
        BlockPos spot = helper.absolutePos(new BlockPos(2, 2, 2));
        // Stands him at the center of the block, so the biome cube built around spot contains him.
        tourist.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.0F, 0.0F);
        // A puff in the test's own biome counts for nothing.
        MindStats.puff(tourist);
        helper.assertFalse(progress(tourist, trip).hasProgress(), "a puff at home in the plains is no trip");
        // Saved so the finally block can restore the test area's biome.
        Holder<Biome> home = level.getBiome(spot);
        try {
            for (ResourceKey<Biome> biome : TRIP) {
                // Each biome is looked up in the biome registry; a missing key throws before any
                // puff in it.
                fill(helper, spot, level.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(biome));
                MindStats.puff(tourist);
            }
        } finally {
            // Runs even if a puff throws, so the area never keeps a foreign biome.
            fill(helper, spot, home);
        }
        // After the trip the desert puff marks "arid", but every puff so far stayed near the
        // ground, so "peak" stays open.
        helper.assertTrue(progress(tourist, trip).getCriterion("arid").isDone(), "a puff in the desert marks the arid place");
        helper.assertFalse(progress(tourist, trip).getCriterion("peak").isDone(), "the trip so far stayed low");
        // Up high for the peak.
        tourist.moveTo(tourist.getX(), 210, tourist.getZ(), 0.0F, 0.0F);
        MindStats.puff(tourist);
        // Then one puff each in the Nether and the End.
        for (ResourceKey<Level> dimension : List.<ResourceKey<Level>>of(Level.NETHER, Level.END)) {
            // Only swaps the level the player belongs to; his coordinates stay the same.
            tourist.setServerLevel(level.getServer().getLevel(dimension));
            MindStats.puff(tourist);
        }
        List<String> left = new ArrayList<>();
        // getRemainingCriteria is an Iterable, so it is copied into a list for the equality check.
        progress(tourist, trip).getRemainingCriteria().forEach(left::add);
        helper.assertValueEqual(left, List.of("smokelands"), "places left after eleven puffs");
        helper.assertFalse(Titles.HOOKAH_TOURIST.earnedBy(tourist), "no title before the Smokelands");
        // The test server does not load the Smokelands, so that criterion is granted directly.
        tourist.getAdvancements().award(trip, "smokelands");
        helper.assertTrue(progress(tourist, trip).isDone(), "the Smokelands, which the test server does not load, close the trip");
        helper.assertValueEqual(trip.value().rewards().experience(), 100, "the trip pays experience");
        // The 100 experience counts only if the advancement's reward was paid on completion.
        helper.assertValueEqual(tourist.totalExperience, 100, "experience the tourist got");
        helper.assertTrue(Titles.HOOKAH_TOURIST.earnedBy(tourist), "the trip earns the Hookah Tourist title");
        helper.succeed();
    }

    private static AdvancementProgress progress(ServerPlayer player, AdvancementHolder advancement) {
        // getOrStartProgress creates empty progress when none exists, so checks before any puff
        // still work.
        return player.getAdvancements().getOrStartProgress(advancement);
    }

    private static void fill(GameTestHelper helper, BlockPos spot, Holder<Biome> biome) {
        // Fills a cube from spot offset by BIOME_REACH in each direction; a failure comes back on
        // the Right side of the Either and fails the test.
        FillBiomeCommand.fill(helper.getLevel(), spot.offset(-BIOME_REACH, -BIOME_REACH, -BIOME_REACH), spot.offset(BIOME_REACH, BIOME_REACH, BIOME_REACH), biome).ifRight(failure -> helper.fail("fillbiome failed: " + failure.getMessage()));
    }
}
