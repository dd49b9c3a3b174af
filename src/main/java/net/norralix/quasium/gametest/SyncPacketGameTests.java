/*
 * Round-trip checks for data the server sends to clients, plus checks that server-sent config
 * values override local ones. wire encodes a packet into a registry-aware buffer and decodes it
 * again, recording oversized payloads, unread bytes and exceptions as text in a shared problem
 * list; same also compares the decoded packet with equals, and each test fails once with every
 * problem joined. The config tests feed values through ConfigArgs.useServerValues and read them
 * back through ConfigArgs.synced or recipes that use it, then reset with an empty map in a finally
 * block and check that the local values return.
 */
package net.norralix.quasium.gametest;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.hint.HintScene;
import net.norralix.quasium.hint.HintScenesPacket;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.network.ConfigValuesPacket;
import net.norralix.quasium.network.MixingDataPacket;
import net.norralix.quasium.network.ProgressionArticlesSyncPacket;
import net.norralix.quasium.network.SmokecraftDataPacket;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.recipe.DryingRecipes;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.tea.SealBlocks;
import net.norralix.quasium.tea.TeaBlocks;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SyncPacketGameTests {

    /**
     * 1 << 20 is 1,048,576 bytes, or 1 MiB; wire reports any encoding larger than this.
     */
    private static final int PAYLOAD_LIMIT = 1 << 20;
    /**
     * Used only by describe to turn articles into JSON text for comparison.
     */
    private static final Gson GSON = new Gson();

    private SyncPacketGameTests() {}

    @GameTest(template = "empty")
    public static void joinDataSurvivesTheWire(GameTestHelper helper) {
        RegistryAccess registries = helper.getLevel().registryAccess();
        // The packet gets a copy of the article manager's current values.
        ProgressionArticlesSyncPacket articles = new ProgressionArticlesSyncPacket(
                List.copyOf(QuasiumMod.getProgressionArticleManager().getArticles().values()));
        HintScenesPacket scenes = new HintScenesPacket(scenes(helper));
        SmokecraftDataPacket smokecraft = SmokecraftDataPacket.current();
        MixingDataPacket mixing = MixingDataPacket.current();

        // an empty list would pass every check below
        helper.assertFalse(articles.articles().isEmpty() || scenes.scenes().isEmpty() || smokecraft.spells().isEmpty()
                || mixing.recipes().isEmpty(), "some sync data is empty, the check would be blind");

        List<String> problems = new ArrayList<>();

        ProgressionArticlesSyncPacket articlesBack = wire(
                "book articles", ProgressionArticlesSyncPacket.STREAM_CODEC, articles, registries, problems);

        // Articles are compared through describe, which is each id plus its Gson JSON in list
        // order, so a changed field or a changed order both count as a difference.
        if (articlesBack != null && !describe(articlesBack.articles()).equals(describe(articles.articles()))) {
            problems.add("book articles changed on the way");
        }

        // These three packets are compared with their own equals.
        same("hint scenes", HintScenesPacket.STREAM_CODEC, scenes, registries, problems);
        same("notes and spells", SmokecraftDataPacket.STREAM_CODEC, smokecraft, registries, problems);
        same("mixing recipes", MixingDataPacket.STREAM_CODEC, mixing, registries, problems);

        // Problems are collected rather than asserted one by one, so a single failure message
        // names every packet that broke.
        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    // a config value longer than a plain string packet allows must still get through
    @GameTest(template = "empty")
    public static void configValueLongerThanAStringPacketSurvivesTheWire(GameTestHelper helper) {
        List<String> problems = new ArrayList<>();

        // "7/" repeated 20000 times makes 40000 characters, more than the 32767 characters a
        // default FriendlyByteBuf string read accepts.
        same("a 40000 character config value", ConfigValuesPacket.STREAM_CODEC,
                new ConfigValuesPacket(Map.of("LONG_LIST", "7/".repeat(20000))), helper.getLevel().registryAccess(), problems);

        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    // server values replace the local ones, an entry the server did not send falls back to the local one
    @GameTest(template = "empty")
    public static void syncedConfigTakesTheServerValueOrFallsBackToTheLocalOne(GameTestHelper helper) {
        // Local values are saved first so the server values can be derived from them and the reset
        // can be checked afterwards.
        double strength = Config.TOBACCO_STRENGTH_MULTIPLIER.get();
        boolean dymnik = RitualConfig.FAIL_SPAWNS_DYMNIK.get();

        try {
            ConfigArgs.useServerValues(Map.of("TOBACCO_STRENGTH_MULTIPLIER", String.valueOf(strength + 0.25),
                    "FAIL_SPAWNS_DYMNIK", String.valueOf(!dymnik)));

            // Exact double equality holds because String.valueOf writes a double that parses back
            // to the same value; a local 1.0 is sent as "1.25" and read back as 1.25.
            helper.assertTrue(ConfigArgs.synced(Config.TOBACCO_STRENGTH_MULTIPLIER) == strength + 0.25, "a double should come from the server");
            helper.assertTrue(ConfigArgs.synced(RitualConfig.FAIL_SPAWNS_DYMNIK) != dymnik, "a boolean should come from the server");
            // None of these keys is in the server map, so each must equal its local config value.
            helper.assertTrue(ConfigArgs.synced(Config.SMOKE_JAR_MINUTES) == Config.SMOKE_JAR_MINUTES.get().intValue()
                    && ConfigArgs.synced(Config.TOBACCO_STRENGTH_BASE) == Config.TOBACCO_STRENGTH_BASE.get().doubleValue()
                    && ConfigArgs.synced(EcologyConfig.SEAL_ALLOWS_CASTS) == EcologyConfig.SEAL_ALLOWS_CASTS.get().booleanValue(),
                    "values the server did not send should fall back to the local config");
        } finally {
            // An empty server map stands for logging out; the assertions after the try rely on it.
            ConfigArgs.useServerValues(Map.of());
        }

        helper.assertTrue(ConfigArgs.synced(Config.TOBACCO_STRENGTH_MULTIPLIER) == strength
                && ConfigArgs.synced(RitualConfig.FAIL_SPAWNS_DYMNIK) == dymnik, "after logout the local values should come back");
        helper.succeed();
    }

    // lists travel as text too
    @GameTest(template = "empty")
    public static void syncedListTakesTheServerValueOrFallsBackToTheLocalOne(GameTestHelper helper) {
        List<Integer> local = List.copyOf(MindConfig.TIER_INSIGHT.get());

        try {
            // Sending every local value as server text must give back an equal list, so lists
            // survive the text form.
            ConfigArgs.useServerValues(ConfigArgs.localValues());
            helper.assertTrue(ConfigArgs.synced(MindConfig.TIER_INSIGHT).equals(local), "a list should survive the trip as text");

            // Lists are slash-separated text; the empty string for TIER_NOTE_ML must give an empty
            // list rather than fall back to the local one.
            ConfigArgs.useServerValues(Map.of("TIER_INSIGHT", "3/6/9/12", "TIER_NOTE_ML", ""));

            helper.assertTrue(ConfigArgs.synced(MindConfig.TIER_INSIGHT).equals(List.of(3, 6, 9, 12)), "a list should come from the server");
            // With the list 3/6/9/12, tier 2 reads 6, the second entry.
            helper.assertTrue(MindConfig.tier(MindConfig.TIER_INSIGHT, 2) == 6, "a research price should read the server list");
            helper.assertTrue(ConfigArgs.synced(MindConfig.TIER_NOTE_ML).isEmpty(), "an empty list from the server should stay empty");
            helper.assertTrue(ConfigArgs.synced(MindConfig.TIER_TREATISES).equals(List.copyOf(MindConfig.TIER_TREATISES.get())),
                    "a list the server did not send should fall back to the local config");
        } finally {
            ConfigArgs.useServerValues(Map.of());
        }

        helper.assertTrue(ConfigArgs.synced(MindConfig.TIER_INSIGHT).equals(local), "after logout the local list should come back");
        helper.succeed();
    }

    // the seal anvil recipe and the tea drying recipe read their numbers from the synced config
    @GameTest(template = "empty")
    public static void sealAndTeaRecipePagesReadServerNumbers(GameTestHelper helper) {
        // Local numbers are read before the override so the expected server numbers can be offset
        // from them.
        int hits = EcologyConfig.SEAL_ANVIL_HITS.getAsInt();
        int maxKaif = EcologyConfig.SEAL_CRAFT_MAX_KAIF.getAsInt();
        int drying = EcologyConfig.TEA_DRYING_SECONDS.getAsInt();
        // The seal recipe is found by comparing the output by identity; orElseThrow fails the test
        // if it is absent.
        AnvilRecipes.AnvilRecipe seal = AnvilRecipes.getRecipes().stream()
                .filter(recipe -> recipe.output() == SealBlocks.SOBRIETY_SEAL_ITEM).findFirst().orElseThrow();
        // find can return null, which the next assertion turns into a clear failure.
        DryingRecipes.DryingRecipe tea = DryingRecipes.find(new ItemStack(TeaBlocks.TEA_LEAF.get()));

        helper.assertTrue(tea != null, "tea leaves should dry on the shelf");

        try {
            ConfigArgs.useServerValues(Map.of("SEAL_ANVIL_HITS", String.valueOf(hits + 3),
                    "SEAL_CRAFT_MAX_KAIF", String.valueOf(maxKaif + 7), "TEA_DRYING_SECONDS", String.valueOf(drying + 5)));

            // The kaif limit is inclusive: with a local limit of 10 the server sends 17, so 17 is
            // allowed and 18 is not.
            helper.assertTrue(seal.hitsRequired() == hits + 3 && !seal.allows(maxKaif + 8) && seal.allows(maxKaif + 7),
                    "the seal page and the anvil should use the server hits and kaif limit");
            // Drying time is in ticks, 20 per second; a local 30 seconds becomes 35 from the
            // server, or 700 ticks.
            helper.assertTrue(tea.dryingTime() == (drying + 5) * 20, "the tea drying page should use the server seconds");
        } finally {
            ConfigArgs.useServerValues(Map.of());
        }

        // The same recipe objects must report local numbers again, so they read the config on each
        // call rather than keep the server value.
        helper.assertTrue(seal.hitsRequired() == hits && tea.dryingTime() == drying * 20, "after logout the local numbers should come back");
        helper.succeed();
    }

    // the decoded packet has to equal the one that was sent
    private static <T> void same(String name, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                 T packet, RegistryAccess registries, List<String> problems) {
        T back = wire(name, codec, packet, registries, problems);

        // A null result means wire already recorded why, so nothing more is added here.
        if (back != null && !back.equals(packet)) problems.add(name + " changed on the way");
    }

    private static <T> T wire(String name, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                              T packet, RegistryAccess registries, List<String> problems) {
        // A heap buffer wrapped with the level's registries, so codecs that need registry access
        // can encode; it is released in finally on every path.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);

        try {
            codec.encode(buf, packet);
            // The size is taken before decode, because decoding consumes the readable bytes.
            int size = buf.readableBytes();
            T back = codec.decode(buf);

            // The size check runs after decoding, so an oversized packet is still decoded and
            // compared.
            if (size > PAYLOAD_LIMIT) problems.add(name + " takes " + size + " bytes, over the 1 MiB payload limit");

            // bytes left over mean encoding and decoding disagree on the layout
            if (buf.isReadable()) problems.add(name + " left " + buf.readableBytes() + " bytes unread");

            return back;
        } catch (RuntimeException broken) {
            problems.add(name + " broke on the wire: " + broken);

            return null;
        } finally {
            buf.release();
        }
    }

    private static List<String> describe(List<ProgressionArticle> articles) {
        return articles.stream().map(article -> article.getId() + " " + GSON.toJson(article)).toList();
    }

    /**
     * Loads every JSON file under "hints" in every namespace into a map, removing the "hints/"
     * prefix and the ".json" suffix, so quasium:hints/intro/pipe.json becomes quasium:intro/pipe.
     * getOrThrow throws on a scene that fails to parse, and the checked IOException is wrapped
     * because the forEach lambda cannot throw it.
     */
    private static Map<ResourceLocation, HintScene> scenes(GameTestHelper helper) {
        Map<ResourceLocation, HintScene> scenes = new HashMap<>();

        helper.getLevel().getServer().getResourceManager().listResources("hints", file -> file.getPath().endsWith(".json"))
                .forEach((file, resource) -> {
                    String path = file.getPath();
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                            path.substring("hints/".length(), path.length() - ".json".length()));

                    try (Reader reader = resource.openAsReader()) {
                        scenes.put(id, HintScene.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow());
                    } catch (IOException broken) {
                        throw new IllegalStateException("cannot read hint scene " + file, broken);
                    }
                });

        return scenes;
    }
}
